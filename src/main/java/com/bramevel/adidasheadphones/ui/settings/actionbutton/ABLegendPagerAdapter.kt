/*
 * Feeds a ViewPager2 with one page fragment per list of legend rows. Each page receives its rows
 * through its arguments bundle and shows them in a RecyclerView. Touch events on a row go to the
 * parent CustomActionSettingsPagerFragment. A show-press reported by the gesture detector
 * highlights that row's gesture legend, and lifting or cancelling the touch clears it. The pages
 * are built once in the adapter's constructor and a fresh copy of each is handed out by position.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.bramevel.adidasheadphones.databinding.CustomActionsPagerPageBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow

internal class ABLegendPagerAdapter(
    private val fa: Fragment, list: Array<List<ABLegendRow>>
) : FragmentStateAdapter(fa) {
    /**
     * One page per array entry, in the same order; an empty array gives a pager with no pages.
     */
    private val pages = list.map { ABLegendPage.newInstance(it) }

    class ABLegendPage : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val binding = CustomActionsPagerPageBinding.inflate(inflater, container, false)

            val rowClickDetector = RowClickDetector(requireContext())

            // Rows are read back from the arguments set in newInstance; if they are missing, the
            // RecyclerView gets no adapter and stays empty.
            arguments?.getParcelableArrayList<ABLegendRow>(ARG_CUSTOM_ACTION_ROWS)
                ?.let { rows ->
                    binding.actionsRecyclerView.adapter = CustomActionsLegendAdapter(rows) { row, event ->

                        val fragment = requireParentFragment() as CustomActionSettingsPagerFragment

                        // The parent cast throws if the page is not a child of
                        // CustomActionSettingsPagerFragment. Every row event goes to the detector,
                        // which calls the highlight callback only when it reports a show-press,
                        // that is a down event held briefly without a move or an up.
                        rowClickDetector.handleTouchEvent(event) {
                            fragment.updateGestureLegend(row, true)
                        }
                        // Runs for every event whatever the detector decided, so the legend is
                        // cleared whenever the touch ends, even if no show-press happened.
                        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                            fragment.updateGestureLegend(row, false)
                        }
                    }
                }

            return binding.root
        }

        class RowClickDetector(
            context: Context
        ) {
            /**
             * Replaced on every handleTouchEvent; the default does nothing.
             */
            var onShowPress: () -> Unit = {}

            private val gestureDetector = GestureDetector(context, object :
                GestureDetector.SimpleOnGestureListener() {
                override fun onShowPress(e: MotionEvent) {
                    this@RowClickDetector.onShowPress()
                }
            })

            /**
             * The detector may report a show-press after a delay, so it calls whichever callback
             * the most recent event stored, across all rows of the page.
             */
            fun handleTouchEvent(motionEvent: MotionEvent, onShowPress: () -> Unit) {
                this.onShowPress = onShowPress
                gestureDetector.onTouchEvent(motionEvent)
            }
        }

        companion object {

            private const val ARG_CUSTOM_ACTION_ROWS = "custom_action_row"

            /**
             * Copies the rows into an ArrayList because putParcelableArrayList only accepts that
             * type.
             */
            fun newInstance(rows: List<ABLegendRow>): ABLegendPage {
                return ABLegendPage().apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList(ARG_CUSTOM_ACTION_ROWS, ArrayList(rows))
                    }
                }
            }
        }
    }

    /**
     * The count comes from the list built in the constructor, so it never changes after creation.
     */
    override fun getItemCount(): Int {
        return pages.size
    }

    /**
     * Returns a new instance carrying a copy of the arguments of the page built for this position.
     */
    override fun createFragment(position: Int): Fragment {
        return ABLegendPage().apply { arguments = pages[position].arguments?.let { Bundle(it) } }
    }


}

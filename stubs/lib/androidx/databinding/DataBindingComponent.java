/*
 * Stands in for androidx.databinding.DataBindingComponent (the data binding runtime is in no
 * served artifact). The build generates it with one getter per instance binding adapter; this
 * app's adapters are all static, so it has none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}

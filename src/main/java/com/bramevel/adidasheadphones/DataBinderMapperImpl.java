/*
 * Maps this module's data-bound layouts to their binding classes for the data binding library.
 * getDataBinder translates a layout id through layoutCodes into a dense code from 1 to 76. That
 * code picks a switch case, which checks the root view's tag and then builds the matching binding,
 * or throws if the tag differs. Codes 1 to 18 are resolved in getDataBinder and codes 19 to 76 in
 * internalGetViewDataBinding0. getLayoutId goes the other way, from tag to layout id, through
 * LayoutTagLookup. All tables are filled once in static initializers and are only read afterwards.
 */
package com.bramevel.adidasheadphones;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.databinding.ActivityBtOffBindingImpl;
import com.bramevel.adidasheadphones.databinding.HomeBinding;
import com.bramevel.adidasheadphones.databinding.SettingsBindingImpl;
import com.bramevel.adidasheadphones.databinding.ProgressStatusBinding;
import com.bramevel.adidasheadphones.databinding.ActionsBinding;
import com.bramevel.adidasheadphones.databinding.LegendRowBinding;
import com.bramevel.adidasheadphones.databinding.CustomActionsLegendBinding;
import com.bramevel.adidasheadphones.databinding.CustomActionsListBinding;
import com.bramevel.adidasheadphones.databinding.ForgetDeviceDialogBinding;
import com.bramevel.adidasheadphones.databinding.ActionButtonsBinding;
import com.bramevel.adidasheadphones.databinding.ActionButtonSettingsBindingImpl;
import com.bramevel.adidasheadphones.databinding.FragmentAboutThisAppSettingsBindingImpl;
import com.bramevel.adidasheadphones.databinding.DeviceInfoBinding;
import com.bramevel.adidasheadphones.databinding.AppConnectionsBindingImpl;
import com.bramevel.adidasheadphones.databinding.AutoPlayPauseSwitchBinding;
import com.bramevel.adidasheadphones.databinding.FragmentBatteryPreservationBindingImpl;
import com.bramevel.adidasheadphones.databinding.BatteryPreservationDialogBindingImpl;
import com.bramevel.adidasheadphones.databinding.ActionButtonSettingsBinding;
import com.bramevel.adidasheadphones.databinding.ConnectSpotifyFragmentBindingImpl;
import com.bramevel.adidasheadphones.databinding.ConnectedSpotifyBinding;
import com.bramevel.adidasheadphones.databinding.ActionButtonBinding;
import com.bramevel.adidasheadphones.databinding.CustomActionsFragmentBinding;
import com.bramevel.adidasheadphones.databinding.DeviceScanBindingImpl;
import com.bramevel.adidasheadphones.databinding.EcoChargingBindingImpl;
import com.bramevel.adidasheadphones.databinding.EnablePairingBinding;
import com.bramevel.adidasheadphones.databinding.FragmentEnablePairingModeGfpBindingImpl;
import com.bramevel.adidasheadphones.databinding.EqLoadingBindingImpl;
import com.bramevel.adidasheadphones.databinding.DeviceSelectionBinding;
import com.bramevel.adidasheadphones.databinding.HelpMainSettingsBindingImpl;
import com.bramevel.adidasheadphones.databinding.HomeScrollBinding;
import com.bramevel.adidasheadphones.databinding.HomeConnectingFragmentBindingImpl;
import com.bramevel.adidasheadphones.databinding.InteractionSoundsBindingImpl;
import com.bramevel.adidasheadphones.databinding.SettingsListBinding;
import com.bramevel.adidasheadphones.databinding.FragmentMissingPermissionBindingImpl;
import com.bramevel.adidasheadphones.databinding.FragmentModalCaWithActionsBinding;
import com.bramevel.adidasheadphones.databinding.FragmentModalEqLoadingBindingImpl;
import com.bramevel.adidasheadphones.databinding.PreviousDevicesBinding;
import com.bramevel.adidasheadphones.databinding.SolarModalBinding;
import com.bramevel.adidasheadphones.databinding.FragmentNewsletterSettingsBindingImpl;
import com.bramevel.adidasheadphones.databinding.NoDevicesBindingImpl;
import com.bramevel.adidasheadphones.databinding.NoiseControlLevelsBinding;
import com.bramevel.adidasheadphones.databinding.PseudoActionBarWebviewBinding;
import com.bramevel.adidasheadphones.databinding.FeatureLayoutBinding;
import com.bramevel.adidasheadphones.databinding.ViewPagerGuideBinding;
import com.bramevel.adidasheadphones.databinding.NewsletterBinding;
import com.bramevel.adidasheadphones.databinding.FragmentPairingDoneBindingImpl;
import com.bramevel.adidasheadphones.databinding.FragmentPowerfoyleMainBindingImpl;
import com.bramevel.adidasheadphones.databinding.QualityProgramBindingImpl;
import com.bramevel.adidasheadphones.databinding.BackgroundPermissionBinding;
import com.bramevel.adidasheadphones.databinding.RuntasticNotFoundBinding;
import com.bramevel.adidasheadphones.databinding.FragmentSearchHeadphonesBinding;
import com.bramevel.adidasheadphones.databinding.SpotifyPlaylistsFragmentBindingImpl;
import com.bramevel.adidasheadphones.databinding.SpotifySelectPlaylistNothingFoundBinding;
import com.bramevel.adidasheadphones.databinding.SpotifyTapBinding;
import com.bramevel.adidasheadphones.databinding.TouchControlBinding;
import com.bramevel.adidasheadphones.databinding.UpdateBtcCheckBindingImpl;
import com.bramevel.adidasheadphones.databinding.SoftwareUpdateBinding;
import com.bramevel.adidasheadphones.databinding.SoftwareUpToDateBindingImpl;
import com.bramevel.adidasheadphones.databinding.FragmentUpdateFailedBindingImpl;
import com.bramevel.adidasheadphones.databinding.SoftwareInstallingBinding;
import com.bramevel.adidasheadphones.databinding.FragmentWebviewBindingImpl;
import com.bramevel.adidasheadphones.databinding.SetupConfirmationBinding;
import com.bramevel.adidasheadphones.databinding.NameValueItemBinding;
import com.bramevel.adidasheadphones.databinding.TypeItemBinding;
import com.bramevel.adidasheadphones.databinding.ListItemAppConnectionsBindingImpl;
import com.bramevel.adidasheadphones.databinding.SettingItemBinding;
import com.bramevel.adidasheadphones.databinding.ActionItemBindingImpl;
import com.bramevel.adidasheadphones.databinding.ListItemDeviceBindingImpl;
import com.bramevel.adidasheadphones.databinding.TileBinding;
import com.bramevel.adidasheadphones.databinding.ListItemHomeTileSolarBindingImpl;
import com.bramevel.adidasheadphones.databinding.FirmwareItemBinding;
import com.bramevel.adidasheadphones.databinding.ListItemMainSettingsSectionBindingImpl;
import com.bramevel.adidasheadphones.databinding.DeviceItemBinding;
import com.bramevel.adidasheadphones.databinding.ListItemSpotifyPlaylistBindingImpl;
import com.bramevel.adidasheadphones.databinding.SectionBinding;
import com.bramevel.adidasheadphones.databinding.SpotifyTapItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each of the 76 layouts must appear in four places that are kept in step: a LAYOUT_ constant, a
 * layoutCodes entry, a switch case whose tag string names the layout, and a LayoutTagLookup entry.
 * Dropping any one breaks a direction of lookup. Without the layoutCodes entry, getDataBinder
 * returns null for that layout. Without the case, the helper returns null. Without the tag entry,
 * getLayoutId answers 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Codes start at 1, not 0, because getDataBinder reads layoutCodes with SparseIntArray.get,
   * which yields 0 for an absent key. So 0 means "not handled here" and no constant may take it.
   * Codes run one by one in the order of the layout names, so 76 constants cover exactly 1 to 76.
   */
  private static final int LAYOUT_ACTIVITYBTOFF = 1;

  private static final int LAYOUT_ACTIVITYHOME = 2;

  private static final int LAYOUT_ACTIVITYSETTINGS = 3;

  /**
   * battery_status is the one layout whose binding constructor takes a View array, and its code is
   * the only one the View[] overload of getDataBinder has a case for.
   */
  private static final int LAYOUT_BATTERYSTATUS = 4;

  private static final int LAYOUT_CUSTOMACTIONS = 5;

  private static final int LAYOUT_CUSTOMACTIONSLEGENDROW = 6;

  private static final int LAYOUT_CUSTOMACTIONSPAGER = 7;

  private static final int LAYOUT_CUSTOMACTIONSPAGERPAGE = 8;

  private static final int LAYOUT_DIALOGFORGETDEVICE = 9;

  /**
   * From here the codes belong to layouts whose names begin with fragment_, still ordered by name.
   * Inserting a layout in the middle shifts every later number. The switch cases use these
   * constants rather than literals, so they follow along.
   */
  private static final int LAYOUT_FRAGMENTABGESTURESSETTINGS = 10;

  private static final int LAYOUT_FRAGMENTABTYPESETTINGS = 11;

  private static final int LAYOUT_FRAGMENTABOUTTHISAPPSETTINGS = 12;

  private static final int LAYOUT_FRAGMENTABOUTTHISDEVICESETTINGS = 13;

  private static final int LAYOUT_FRAGMENTAPPCONNECTIONS = 14;

  private static final int LAYOUT_FRAGMENTAUTOPLAYPAUSESETTINGS = 15;

  private static final int LAYOUT_FRAGMENTBATTERYPRESERVATION = 16;

  private static final int LAYOUT_FRAGMENTBATTERYPRESERVATIONDIALOG = 17;

  /**
   * Code 18 is the last one handled directly by the switch in the single-view getDataBinder; every
   * code above 18 falls through that switch to internalGetViewDataBinding0.
   */
  private static final int LAYOUT_FRAGMENTCADETAILS = 18;

  /**
   * Code 19 is the first one handled by internalGetViewDataBinding0. If the split point moves,
   * cases must move between the two switches together. A code with a case in neither place makes
   * getDataBinder return null instead of a binding.
   */
  private static final int LAYOUT_FRAGMENTCONNECTSPOTIFY = 19;

  private static final int LAYOUT_FRAGMENTCONNECTEDSPOTIFY = 20;

  private static final int LAYOUT_FRAGMENTCUSTOMACTIONS = 21;

  private static final int LAYOUT_FRAGMENTCUSTOMACTIONSPAGER = 22;

  private static final int LAYOUT_FRAGMENTDEVICELIST = 23;

  private static final int LAYOUT_FRAGMENTECOCHARGING = 24;

  private static final int LAYOUT_FRAGMENTENABLEPAIRINGMODE = 25;

  private static final int LAYOUT_FRAGMENTENABLEPAIRINGMODEGFP = 26;

  private static final int LAYOUT_FRAGMENTEQLOADING = 27;

  private static final int LAYOUT_FRAGMENTHELPDEVICESELECTIONSETTINGS = 28;

  private static final int LAYOUT_FRAGMENTHELPMAINSETTINGS = 29;

  /**
   * Traced example: a view inflated from fragment_home comes with a layoutId that layoutCodes maps
   * to 30. Since 30 is above 18, the call passes the first switch unmatched and reaches the
   * helper's case for this constant.
   */
  private static final int LAYOUT_FRAGMENTHOME = 30;

  private static final int LAYOUT_FRAGMENTHOMECONNECTING = 31;

  private static final int LAYOUT_FRAGMENTINTERACTIONSOUNDS = 32;

  private static final int LAYOUT_FRAGMENTMAINSETTINGS = 33;

  private static final int LAYOUT_FRAGMENTMISSINGPERMISSION = 34;

  private static final int LAYOUT_FRAGMENTMODALCA = 35;

  private static final int LAYOUT_FRAGMENTMODALEQLOADING = 36;

  private static final int LAYOUT_FRAGMENTMODALPREVIOUSLYUSED = 37;

  private static final int LAYOUT_FRAGMENTMODALSOLAR = 38;

  private static final int LAYOUT_FRAGMENTNEWSLETTERSETTINGS = 39;

  private static final int LAYOUT_FRAGMENTNODEVICESFOUND = 40;

  private static final int LAYOUT_FRAGMENTNOISECONTROL = 41;

  private static final int LAYOUT_FRAGMENTONBOARDINGWEBVIEW = 42;

  private static final int LAYOUT_FRAGMENTOPTIONALGUIDEBASE = 43;

  private static final int LAYOUT_FRAGMENTOPTIONALGUIDEMAIN = 44;

  private static final int LAYOUT_FRAGMENTOPTIONALGUIDENEWSLETTER = 45;

  private static final int LAYOUT_FRAGMENTPAIRINGDONE = 46;

  private static final int LAYOUT_FRAGMENTPOWERFOYLEMAIN = 47;

  private static final int LAYOUT_FRAGMENTQUALITYPROGRAM = 48;

  private static final int LAYOUT_FRAGMENTREQUESTBACKGROUNDPERMISSION = 49;

  private static final int LAYOUT_FRAGMENTRUNTASTICNOTFOUND = 50;

  private static final int LAYOUT_FRAGMENTSEARCHINGFORHEADPHONES = 51;

  private static final int LAYOUT_FRAGMENTSELECTSPOTIFYPLAYLIST = 52;

  private static final int LAYOUT_FRAGMENTSPOTIFYLISTNOTHINGFOUND = 53;

  private static final int LAYOUT_FRAGMENTSPOTIFYTAPSETTINGS = 54;

  private static final int LAYOUT_FRAGMENTTOUCHCONTROL = 55;

  private static final int LAYOUT_FRAGMENTUPDATEBTCCHECK = 56;

  private static final int LAYOUT_FRAGMENTUPDATECHECK = 57;

  private static final int LAYOUT_FRAGMENTUPDATECOMPLETE = 58;

  private static final int LAYOUT_FRAGMENTUPDATEFAILED = 59;

  private static final int LAYOUT_FRAGMENTUPDATEINSTALLING = 60;

  private static final int LAYOUT_FRAGMENTWEBVIEW = 61;

  private static final int LAYOUT_FRAGMENTWELCOME = 62;

  /**
   * Codes 63 to 76 cover the item and list row layouts, which go through the same helper switch as
   * the fragment layouts before them.
   */
  private static final int LAYOUT_ITEMAPPVERSIONSETTINGS = 63;

  private static final int LAYOUT_LISTITEMABTYPESETTINGS = 64;

  private static final int LAYOUT_LISTITEMAPPCONNECTIONS = 65;

  private static final int LAYOUT_LISTITEMBATTERYPRESERVATION = 66;

  private static final int LAYOUT_LISTITEMCUSTOMACTION = 67;

  private static final int LAYOUT_LISTITEMDEVICE = 68;

  private static final int LAYOUT_LISTITEMHOMETILE = 69;

  private static final int LAYOUT_LISTITEMHOMETILESOLAR = 70;

  private static final int LAYOUT_LISTITEMMAINSETTINGS = 71;

  private static final int LAYOUT_LISTITEMMAINSETTINGSSECTION = 72;

  private static final int LAYOUT_LISTITEMPREVIOUSLYUSEDDEVICES = 73;

  private static final int LAYOUT_LISTITEMSPOTIFYPLAYLIST = 74;

  private static final int LAYOUT_POWERFOYLESECTION = 75;

  /**
   * This highest code equals the number of entries in layoutCodes and LayoutTagLookup, and the
   * initial capacity both tables are given. Those capacities are only starting sizes, so a
   * mismatch after adding a layout costs a resize, not correctness.
   */
  private static final int LAYOUT_SPOTIFYTAPITEM = 76;

  /**
   * Keyed by the layoutId the data binding library passes in, valued by the LAYOUT_ codes. A
   * SparseIntArray avoids boxing on each lookup, and an absent key reads as 0, which getDataBinder
   * treats as "not one of ours".
   */
  private static final SparseIntArray layoutCodes = new SparseIntArray(76);

  static {
    // Filled once when the class loads, before any getDataBinder call can read the table. A
    // duplicate key would let the later put overwrite the earlier code, so each layout must be put
    // exactly once.
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.activity_bt_off, LAYOUT_ACTIVITYBTOFF);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.battery_status, LAYOUT_BATTERYSTATUS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.custom_actions, LAYOUT_CUSTOMACTIONS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.custom_actions_legend_row, LAYOUT_CUSTOMACTIONSLEGENDROW);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.custom_actions_pager, LAYOUT_CUSTOMACTIONSPAGER);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.custom_actions_pager_page, LAYOUT_CUSTOMACTIONSPAGERPAGE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.dialog_forget_device, LAYOUT_DIALOGFORGETDEVICE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_ab_gestures_settings, LAYOUT_FRAGMENTABGESTURESSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_ab_type_settings, LAYOUT_FRAGMENTABTYPESETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_about_this_app_settings, LAYOUT_FRAGMENTABOUTTHISAPPSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_about_this_device_settings, LAYOUT_FRAGMENTABOUTTHISDEVICESETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_app_connections, LAYOUT_FRAGMENTAPPCONNECTIONS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_auto_play_pause_settings, LAYOUT_FRAGMENTAUTOPLAYPAUSESETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_battery_preservation, LAYOUT_FRAGMENTBATTERYPRESERVATION);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_battery_preservation_dialog, LAYOUT_FRAGMENTBATTERYPRESERVATIONDIALOG);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_ca_details, LAYOUT_FRAGMENTCADETAILS);
    // This is the first put whose code the helper handles; the static block makes no distinction
    // between the two ranges.
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_connect_spotify, LAYOUT_FRAGMENTCONNECTSPOTIFY);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_connected_spotify, LAYOUT_FRAGMENTCONNECTEDSPOTIFY);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_custom_actions, LAYOUT_FRAGMENTCUSTOMACTIONS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_custom_actions_pager, LAYOUT_FRAGMENTCUSTOMACTIONSPAGER);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_device_list, LAYOUT_FRAGMENTDEVICELIST);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_eco_charging, LAYOUT_FRAGMENTECOCHARGING);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_enable_pairing_mode, LAYOUT_FRAGMENTENABLEPAIRINGMODE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_enable_pairing_mode_gfp, LAYOUT_FRAGMENTENABLEPAIRINGMODEGFP);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_eq_loading, LAYOUT_FRAGMENTEQLOADING);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_help_device_selection_settings, LAYOUT_FRAGMENTHELPDEVICESELECTIONSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_help_main_settings, LAYOUT_FRAGMENTHELPMAINSETTINGS);
    // Pairs the fragment_home id with 30. Only the key-to-code pairing matters to getDataBinder,
    // not the order of these puts, so reordering the lines changes no result.
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_home_connecting, LAYOUT_FRAGMENTHOMECONNECTING);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_interaction_sounds, LAYOUT_FRAGMENTINTERACTIONSOUNDS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_main_settings, LAYOUT_FRAGMENTMAINSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_missing_permission, LAYOUT_FRAGMENTMISSINGPERMISSION);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_modal_ca, LAYOUT_FRAGMENTMODALCA);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_modal_eq_loading, LAYOUT_FRAGMENTMODALEQLOADING);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_modal_previously_used, LAYOUT_FRAGMENTMODALPREVIOUSLYUSED);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_modal_solar, LAYOUT_FRAGMENTMODALSOLAR);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_newsletter_settings, LAYOUT_FRAGMENTNEWSLETTERSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_no_devices_found, LAYOUT_FRAGMENTNODEVICESFOUND);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_noise_control, LAYOUT_FRAGMENTNOISECONTROL);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_onboarding_webview, LAYOUT_FRAGMENTONBOARDINGWEBVIEW);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_optional_guide_base, LAYOUT_FRAGMENTOPTIONALGUIDEBASE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_optional_guide_main, LAYOUT_FRAGMENTOPTIONALGUIDEMAIN);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_optional_guide_newsletter, LAYOUT_FRAGMENTOPTIONALGUIDENEWSLETTER);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_pairing_done, LAYOUT_FRAGMENTPAIRINGDONE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_powerfoyle_main, LAYOUT_FRAGMENTPOWERFOYLEMAIN);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_quality_program, LAYOUT_FRAGMENTQUALITYPROGRAM);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_request_background_permission, LAYOUT_FRAGMENTREQUESTBACKGROUNDPERMISSION);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_runtastic_not_found, LAYOUT_FRAGMENTRUNTASTICNOTFOUND);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_searching_for_headphones, LAYOUT_FRAGMENTSEARCHINGFORHEADPHONES);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_select_spotify_playlist, LAYOUT_FRAGMENTSELECTSPOTIFYPLAYLIST);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_spotify_list_nothing_found, LAYOUT_FRAGMENTSPOTIFYLISTNOTHINGFOUND);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_spotify_tap_settings, LAYOUT_FRAGMENTSPOTIFYTAPSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_touch_control, LAYOUT_FRAGMENTTOUCHCONTROL);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_update_btc_check, LAYOUT_FRAGMENTUPDATEBTCCHECK);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_update_check, LAYOUT_FRAGMENTUPDATECHECK);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_update_complete, LAYOUT_FRAGMENTUPDATECOMPLETE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_update_failed, LAYOUT_FRAGMENTUPDATEFAILED);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_update_installing, LAYOUT_FRAGMENTUPDATEINSTALLING);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_webview, LAYOUT_FRAGMENTWEBVIEW);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.fragment_welcome, LAYOUT_FRAGMENTWELCOME);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.item_app_version_settings, LAYOUT_ITEMAPPVERSIONSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_ab_type_settings, LAYOUT_LISTITEMABTYPESETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_app_connections, LAYOUT_LISTITEMAPPCONNECTIONS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_battery_preservation, LAYOUT_LISTITEMBATTERYPRESERVATION);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_custom_action, LAYOUT_LISTITEMCUSTOMACTION);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_device, LAYOUT_LISTITEMDEVICE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_home_tile, LAYOUT_LISTITEMHOMETILE);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_home_tile_solar, LAYOUT_LISTITEMHOMETILESOLAR);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_main_settings, LAYOUT_LISTITEMMAINSETTINGS);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_main_settings_section, LAYOUT_LISTITEMMAINSETTINGSSECTION);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_previously_used_devices, LAYOUT_LISTITEMPREVIOUSLYUSEDDEVICES);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.list_item_spotify_playlist, LAYOUT_LISTITEMSPOTIFYPLAYLIST);
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.powerfoyle_section, LAYOUT_POWERFOYLESECTION);
    // Final entry; after it the table holds 76 keys, matching the capacity passed to its
    // constructor.
    layoutCodes.put(com.bramevel.adidasheadphones.R.layout.spotify_tap_item, LAYOUT_SPOTIFYTAPITEM);
  }

  /**
   * Turns an inflated root view and its layout id into the binding object for that layout. The
   * steps run in a fixed order: translate the id through layoutCodes, require a non-null tag, pick
   * the case by code, then match the tag exactly. The result is null only when the id is not one
   * of this module's layouts. A known layout with a missing or mismatched tag throws instead of
   * returning null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Unknown ids read as 0 here. For example, an id with no key in layoutCodes gives
    // localizedLayoutId 0, and the method returns null without touching the view.
    int localizedLayoutId = layoutCodes.get(layoutId);
    // Only after the id is known to belong to this table is the view's tag read, so views of other
    // layouts never meet the tag checks or their exceptions.
    if(localizedLayoutId > 0) {
      // The tag is read once and reused by every case. The helper receives it as a parameter
      // rather than reading it again.
      final Object tag = view.getTag();
      if(tag == null) {
        // For a known layout id, an untagged root is treated as an error rather than a miss. This
        // throws instead of returning null, so the caller gets no silent empty result.
        throw new RuntimeException("view must have a tag");
      }
      // Covers codes 1 to 18 only. Every case either returns or throws, so control leaves this
      // switch without a result only for codes 19 to 76.
      switch(localizedLayoutId) {
        // The LAYOUT_ constants can serve as case labels only because they are static final ints
        // with constant initializers; making one non-final would stop this switch from compiling.
        case  LAYOUT_ACTIVITYBTOFF: {
          // The tag must equal this exact string. Calling equals on the String literal with an
          // Object tag also fails for a tag of any other type, so a non-String tag lands on the
          // throw below.
          if ("layout/activity_bt_off_0".equals(tag)) {
            return new ActivityBtOffBindingImpl(bindingComponent, view);
          }
          // Reached when the id says activity_bt_off but the root's tag names something else, such
          // as another layout's tag; the message includes the received tag to show which.
          throw new IllegalArgumentException("The tag for activity_bt_off is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOME: {
          if ("layout/activity_home_0".equals(tag)) {
            return new HomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new SettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        // Code 4 can also reach a case in the View[] overload; both overloads build the same
        // binding class after checking the same tag.
        case  LAYOUT_BATTERYSTATUS: {
          if ("layout/battery_status_0".equals(tag)) {
            // BatteryStatusBindingImpl takes a View array, so the single root is wrapped in a
            // one-element array; the array overload hands the same constructor its whole array
            // instead.
            return new ProgressStatusBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for battery_status is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMACTIONS: {
          if ("layout/custom_actions_0".equals(tag)) {
            return new ActionsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for custom_actions is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMACTIONSLEGENDROW: {
          if ("layout/custom_actions_legend_row_0".equals(tag)) {
            return new LegendRowBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for custom_actions_legend_row is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMACTIONSPAGER: {
          if ("layout/custom_actions_pager_0".equals(tag)) {
            return new CustomActionsLegendBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for custom_actions_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMACTIONSPAGERPAGE: {
          if ("layout/custom_actions_pager_page_0".equals(tag)) {
            return new CustomActionsListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for custom_actions_pager_page is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFORGETDEVICE: {
          if ("layout/dialog_forget_device_0".equals(tag)) {
            return new ForgetDeviceDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_forget_device is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABGESTURESSETTINGS: {
          if ("layout/fragment_ab_gestures_settings_0".equals(tag)) {
            return new ActionButtonsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ab_gestures_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABTYPESETTINGS: {
          if ("layout/fragment_ab_type_settings_0".equals(tag)) {
            return new ActionButtonSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ab_type_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUTTHISAPPSETTINGS: {
          if ("layout/fragment_about_this_app_settings_0".equals(tag)) {
            return new FragmentAboutThisAppSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about_this_app_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUTTHISDEVICESETTINGS: {
          if ("layout/fragment_about_this_device_settings_0".equals(tag)) {
            return new DeviceInfoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about_this_device_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPCONNECTIONS: {
          if ("layout/fragment_app_connections_0".equals(tag)) {
            return new AppConnectionsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_app_connections is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUTOPLAYPAUSESETTINGS: {
          if ("layout/fragment_auto_play_pause_settings_0".equals(tag)) {
            return new AutoPlayPauseSwitchBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_auto_play_pause_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBATTERYPRESERVATION: {
          if ("layout/fragment_battery_preservation_0".equals(tag)) {
            return new FragmentBatteryPreservationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_battery_preservation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBATTERYPRESERVATIONDIALOG: {
          if ("layout/fragment_battery_preservation_dialog_0".equals(tag)) {
            return new BatteryPreservationDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_battery_preservation_dialog is invalid. Received: " + tag);
        }
        // Code 18 is the last case of this switch. This switch runs before the helper, so a case
        // added here for a code above 18 would be taken, and the helper's case for that code would
        // then never be reached.
        case  LAYOUT_FRAGMENTCADETAILS: {
          if ("layout/fragment_ca_details_0".equals(tag)) {
            return new ActionButtonSettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ca_details is invalid. Received: " + tag);
        }
      }
      // Delegates the remaining codes with the tag already checked for null, so the helper can
      // compare it directly. Example: localizedLayoutId 76 passes through the switch above
      // unmatched and is resolved by the helper's last case.
      return internalGetViewDataBinding0(bindingComponent, view, localizedLayoutId, tag);
    }
    // Reached only when layoutCodes gave 0, meaning the id is not one of the 76 layouts in this
    // table.
    return null;
  }

  /**
   * Variant for a binding built from several root views. Only battery_status is handled. Every
   * other known id returns null here even though the single-view method handles it, so callers of
   * this overload get a binding for that one layout only.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Checked before the table lookup because the tag is read from views[0]; an empty array would
    // otherwise throw ArrayIndexOutOfBoundsException, and a null array a NullPointerException.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view method, so an unknown id again reads as 0 and skips the
    // tag read.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag decides the match; any further views in the array are not
      // checked here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only the battery_status code has a case. Any other known code leaves the switch and ends
      // in the null below, even if its tag is valid.
      switch(localizedLayoutId) {
        case  LAYOUT_BATTERYSTATUS: {
          if ("layout/battery_status_0".equals(tag)) {
            // The whole array goes to the constructor, not just views[0], so every root view it
            // holds reaches the binding.
            return new ProgressStatusBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for battery_status is invalid. Received: " + tag);
        }
      }
    }
    // Reached for ids not in layoutCodes and for every known id other than battery_status.
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to the layout id. It returns 0 both for a null
   * tag and for a tag not in LayoutTagLookup, so 0 is the only not-found answer.
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap.get would also return null for a null key, which leads to 0 below; this check gives
    // the same 0 without the lookup.
    if (tag == null) {
      return 0;
    }
    // The table sits in the nested LayoutTagLookup class, so it is built on first use, which is
    // the first call here, not when this mapper class loads.
    Integer tmpVal = LayoutTagLookup.tagToLayoutId.get(tag);
    // The ternary returns 0 for a missing tag instead of unboxing null, which would throw
    // NullPointerException. Example: layout/fragment_home_0 yields the fragment_home id, while a
    // tag with no entry yields 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name recorded for an id in BrIdLookup, or null for an id with no entry. Example: 5
   * gives viewModel, while 6 gives null, since the table holds only 0 to 5.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // As with LayoutTagLookup, BrIdLookup's table is built on the first call here. SparseArray.get
    // without a default returns null for a missing key, and that null is passed back unchanged.
    String tmpVal = BrIdLookup.brIdToName.get(localId);
    return tmpVal;
  }

  /**
   * Lists the further mappers this module's bindings rely on, beyond its own tables. A new list
   * with fresh mapper instances is built on every call; nothing is cached.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Initial capacity 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // The first entry is the base adapters mapper from the androidx data binding library.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The second entry is the mapper of the uicomponents package. Its layouts are absent from
    // layoutCodes, so this mapper alone would return null for them.
    result.add(new com.bramevel.uicomponents.DataBinderMapperImpl());
    // The order is base adapters first, then uicomponents. The list is an ArrayList that the
    // caller receives and may change without affecting later calls.
    return result;
  }

  /**
   * Resolves codes 19 to 76 for the single-view getDataBinder. It relies on its caller for two
   * things: the code already came from layoutCodes, and the tag is non-null. Each case returns a
   * binding on an exact tag match and throws IllegalArgumentException otherwise, the same rule as
   * the first switch.
   */
  private  ViewDataBinding internalGetViewDataBinding0(DataBindingComponent bindingComponent,
      View view, int localizedLayoutId, Object tag) {
    // The cases here never repeat a code from the caller's switch, so each code has exactly one
    // place where its binding is built.
    switch(localizedLayoutId) {
      // Code 19 is the first code not handled by the caller's switch, so it opens this one.
      case  LAYOUT_FRAGMENTCONNECTSPOTIFY: {
        if ("layout/fragment_connect_spotify_0".equals(tag)) {
          return new ConnectSpotifyFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_connect_spotify is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCONNECTEDSPOTIFY: {
        if ("layout/fragment_connected_spotify_0".equals(tag)) {
          return new ConnectedSpotifyBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_connected_spotify is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCUSTOMACTIONS: {
        if ("layout/fragment_custom_actions_0".equals(tag)) {
          return new ActionButtonBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_custom_actions is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCUSTOMACTIONSPAGER: {
        if ("layout/fragment_custom_actions_pager_0".equals(tag)) {
          return new CustomActionsFragmentBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_custom_actions_pager is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDEVICELIST: {
        if ("layout/fragment_device_list_0".equals(tag)) {
          return new DeviceScanBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_device_list is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTECOCHARGING: {
        if ("layout/fragment_eco_charging_0".equals(tag)) {
          return new EcoChargingBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_eco_charging is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTENABLEPAIRINGMODE: {
        if ("layout/fragment_enable_pairing_mode_0".equals(tag)) {
          return new EnablePairingBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_enable_pairing_mode is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTENABLEPAIRINGMODEGFP: {
        if ("layout/fragment_enable_pairing_mode_gfp_0".equals(tag)) {
          return new FragmentEnablePairingModeGfpBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_enable_pairing_mode_gfp is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTEQLOADING: {
        if ("layout/fragment_eq_loading_0".equals(tag)) {
          return new EqLoadingBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_eq_loading is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTHELPDEVICESELECTIONSETTINGS: {
        if ("layout/fragment_help_device_selection_settings_0".equals(tag)) {
          return new DeviceSelectionBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_help_device_selection_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTHELPMAINSETTINGS: {
        if ("layout/fragment_help_main_settings_0".equals(tag)) {
          return new HelpMainSettingsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_help_main_settings is invalid. Received: " + tag);
      }
      // Traced example: tag layout/fragment_home_0 with code 30 returns a FragmentHomeBindingImpl.
      // The tag layout/fragment_home_connecting_0 under the same code throws, because the whole
      // string is compared, not a prefix.
      case  LAYOUT_FRAGMENTHOME: {
        if ("layout/fragment_home_0".equals(tag)) {
          return new HomeScrollBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTHOMECONNECTING: {
        if ("layout/fragment_home_connecting_0".equals(tag)) {
          return new HomeConnectingFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home_connecting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTINTERACTIONSOUNDS: {
        if ("layout/fragment_interaction_sounds_0".equals(tag)) {
          return new InteractionSoundsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_interaction_sounds is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMAINSETTINGS: {
        if ("layout/fragment_main_settings_0".equals(tag)) {
          return new SettingsListBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_main_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMISSINGPERMISSION: {
        if ("layout/fragment_missing_permission_0".equals(tag)) {
          return new FragmentMissingPermissionBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_missing_permission is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMODALCA: {
        if ("layout/fragment_modal_ca_0".equals(tag)) {
          return new FragmentModalCaWithActionsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_modal_ca is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMODALEQLOADING: {
        if ("layout/fragment_modal_eq_loading_0".equals(tag)) {
          return new FragmentModalEqLoadingBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_modal_eq_loading is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMODALPREVIOUSLYUSED: {
        if ("layout/fragment_modal_previously_used_0".equals(tag)) {
          return new PreviousDevicesBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_modal_previously_used is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMODALSOLAR: {
        if ("layout/fragment_modal_solar_0".equals(tag)) {
          return new SolarModalBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_modal_solar is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNEWSLETTERSETTINGS: {
        if ("layout/fragment_newsletter_settings_0".equals(tag)) {
          return new FragmentNewsletterSettingsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_newsletter_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNODEVICESFOUND: {
        if ("layout/fragment_no_devices_found_0".equals(tag)) {
          return new NoDevicesBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_no_devices_found is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNOISECONTROL: {
        if ("layout/fragment_noise_control_0".equals(tag)) {
          return new NoiseControlLevelsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_noise_control is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTONBOARDINGWEBVIEW: {
        if ("layout/fragment_onboarding_webview_0".equals(tag)) {
          return new PseudoActionBarWebviewBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_onboarding_webview is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTOPTIONALGUIDEBASE: {
        if ("layout/fragment_optional_guide_base_0".equals(tag)) {
          return new FeatureLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_optional_guide_base is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTOPTIONALGUIDEMAIN: {
        if ("layout/fragment_optional_guide_main_0".equals(tag)) {
          return new ViewPagerGuideBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_optional_guide_main is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTOPTIONALGUIDENEWSLETTER: {
        if ("layout/fragment_optional_guide_newsletter_0".equals(tag)) {
          return new NewsletterBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_optional_guide_newsletter is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPAIRINGDONE: {
        if ("layout/fragment_pairing_done_0".equals(tag)) {
          return new FragmentPairingDoneBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pairing_done is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPOWERFOYLEMAIN: {
        if ("layout/fragment_powerfoyle_main_0".equals(tag)) {
          return new FragmentPowerfoyleMainBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_powerfoyle_main is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUALITYPROGRAM: {
        if ("layout/fragment_quality_program_0".equals(tag)) {
          return new QualityProgramBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_quality_program is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTREQUESTBACKGROUNDPERMISSION: {
        if ("layout/fragment_request_background_permission_0".equals(tag)) {
          return new BackgroundPermissionBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_request_background_permission is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTRUNTASTICNOTFOUND: {
        if ("layout/fragment_runtastic_not_found_0".equals(tag)) {
          return new RuntasticNotFoundBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_runtastic_not_found is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSEARCHINGFORHEADPHONES: {
        if ("layout/fragment_searching_for_headphones_0".equals(tag)) {
          return new FragmentSearchHeadphonesBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_searching_for_headphones is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSELECTSPOTIFYPLAYLIST: {
        if ("layout/fragment_select_spotify_playlist_0".equals(tag)) {
          return new SpotifyPlaylistsFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_select_spotify_playlist is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSPOTIFYLISTNOTHINGFOUND: {
        if ("layout/fragment_spotify_list_nothing_found_0".equals(tag)) {
          return new SpotifySelectPlaylistNothingFoundBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_spotify_list_nothing_found is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSPOTIFYTAPSETTINGS: {
        if ("layout/fragment_spotify_tap_settings_0".equals(tag)) {
          return new SpotifyTapBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_spotify_tap_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTOUCHCONTROL: {
        if ("layout/fragment_touch_control_0".equals(tag)) {
          return new TouchControlBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_touch_control is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATEBTCCHECK: {
        if ("layout/fragment_update_btc_check_0".equals(tag)) {
          return new UpdateBtcCheckBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update_btc_check is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATECHECK: {
        if ("layout/fragment_update_check_0".equals(tag)) {
          return new SoftwareUpdateBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update_check is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATECOMPLETE: {
        if ("layout/fragment_update_complete_0".equals(tag)) {
          return new SoftwareUpToDateBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update_complete is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATEFAILED: {
        if ("layout/fragment_update_failed_0".equals(tag)) {
          return new FragmentUpdateFailedBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update_failed is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATEINSTALLING: {
        if ("layout/fragment_update_installing_0".equals(tag)) {
          return new SoftwareInstallingBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update_installing is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTWEBVIEW: {
        if ("layout/fragment_webview_0".equals(tag)) {
          return new FragmentWebviewBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_webview is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTWELCOME: {
        if ("layout/fragment_welcome_0".equals(tag)) {
          return new SetupConfirmationBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_welcome is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMAPPVERSIONSETTINGS: {
        if ("layout/item_app_version_settings_0".equals(tag)) {
          return new NameValueItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for item_app_version_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMABTYPESETTINGS: {
        if ("layout/list_item_ab_type_settings_0".equals(tag)) {
          return new TypeItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_ab_type_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMAPPCONNECTIONS: {
        if ("layout/list_item_app_connections_0".equals(tag)) {
          return new ListItemAppConnectionsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_app_connections is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMBATTERYPRESERVATION: {
        if ("layout/list_item_battery_preservation_0".equals(tag)) {
          return new SettingItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_battery_preservation is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMCUSTOMACTION: {
        if ("layout/list_item_custom_action_0".equals(tag)) {
          return new ActionItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_custom_action is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMDEVICE: {
        if ("layout/list_item_device_0".equals(tag)) {
          return new ListItemDeviceBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_device is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMHOMETILE: {
        if ("layout/list_item_home_tile_0".equals(tag)) {
          return new TileBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_home_tile is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMHOMETILESOLAR: {
        if ("layout/list_item_home_tile_solar_0".equals(tag)) {
          return new ListItemHomeTileSolarBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_home_tile_solar is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMMAINSETTINGS: {
        if ("layout/list_item_main_settings_0".equals(tag)) {
          return new FirmwareItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_main_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMMAINSETTINGSSECTION: {
        if ("layout/list_item_main_settings_section_0".equals(tag)) {
          return new ListItemMainSettingsSectionBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_main_settings_section is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMPREVIOUSLYUSEDDEVICES: {
        if ("layout/list_item_previously_used_devices_0".equals(tag)) {
          return new DeviceItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_previously_used_devices is invalid. Received: " + tag);
      }
      case  LAYOUT_LISTITEMSPOTIFYPLAYLIST: {
        if ("layout/list_item_spotify_playlist_0".equals(tag)) {
          return new ListItemSpotifyPlaylistBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_spotify_playlist is invalid. Received: " + tag);
      }
      case  LAYOUT_POWERFOYLESECTION: {
        if ("layout/powerfoyle_section_0".equals(tag)) {
          return new SectionBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for powerfoyle_section is invalid. Received: " + tag);
      }
      // Code 76 is the highest in the table. A layout added after it needs a new constant, a
      // layoutCodes put, a case here and a LayoutTagLookup entry.
      case  LAYOUT_SPOTIFYTAPITEM: {
        if ("layout/spotify_tap_item_0".equals(tag)) {
          return new SpotifyTapItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for spotify_tap_item is invalid. Received: " + tag);
      }
    }
    // The shown caller passes only codes 19 to 76, and each has a case above, so this is reached
    // only with a code outside that range.
    return null;
  }

  /**
   * Holds the names for the small integer ids that convertBrIdToString answers. As a nested class,
   * its table is built only when convertBrIdToString first touches it, not when the outer class
   * loads.
   */
  private static class BrIdLookup {
    /**
     * Capacity 6 matches the ids 0 to 5 put below; the ids are consecutive, so the array holds no
     * gaps.
     */
    static final SparseArray<String> brIdToName = new SparseArray<>(6);
    static {
      // Id 0 maps to _all; the remaining names follow in alphabetical order from 1 to 5.
      brIdToName.put(0, "_all");
      brIdToName.put(1, "action");
      brIdToName.put(2, "isLoaded");
      brIdToName.put(3, "itemSubtitle");
      brIdToName.put(4, "itemTitle");
      // This is the highest id, so convertBrIdToString returns null for any id above 5 or below 0.
      brIdToName.put(5, "viewModel");
    }
  }

  /**
   * Holds the tag-to-layout-id table for getLayoutId. Every key is a layout name written as
   * layout/NAME_0, the same string the switch cases accept. So a tag that getLayoutId resolves is
   * also one that getDataBinder accepts for that layout.
   */
  private static class LayoutTagLookup {
    /**
     * One entry per LAYOUT_ constant, 76 in all. The capacity is only a starting size, which
     * HashMap rounds up internally.
     */
    static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(76);
    static {
      // A duplicate key would replace the earlier id. A tag listed here with no case in either
      // switch would resolve in getLayoutId yet never yield a binding.
      tagToLayoutId.put("layout/activity_bt_off_0", com.bramevel.adidasheadphones.R.layout.activity_bt_off);
      tagToLayoutId.put("layout/activity_home_0", com.bramevel.adidasheadphones.R.layout.activity_home);
      tagToLayoutId.put("layout/activity_settings_0", com.bramevel.adidasheadphones.R.layout.activity_settings);
      tagToLayoutId.put("layout/battery_status_0", com.bramevel.adidasheadphones.R.layout.battery_status);
      tagToLayoutId.put("layout/custom_actions_0", com.bramevel.adidasheadphones.R.layout.custom_actions);
      tagToLayoutId.put("layout/custom_actions_legend_row_0", com.bramevel.adidasheadphones.R.layout.custom_actions_legend_row);
      tagToLayoutId.put("layout/custom_actions_pager_0", com.bramevel.adidasheadphones.R.layout.custom_actions_pager);
      tagToLayoutId.put("layout/custom_actions_pager_page_0", com.bramevel.adidasheadphones.R.layout.custom_actions_pager_page);
      tagToLayoutId.put("layout/dialog_forget_device_0", com.bramevel.adidasheadphones.R.layout.dialog_forget_device);
      tagToLayoutId.put("layout/fragment_ab_gestures_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_ab_gestures_settings);
      tagToLayoutId.put("layout/fragment_ab_type_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_ab_type_settings);
      tagToLayoutId.put("layout/fragment_about_this_app_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_about_this_app_settings);
      tagToLayoutId.put("layout/fragment_about_this_device_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_about_this_device_settings);
      tagToLayoutId.put("layout/fragment_app_connections_0", com.bramevel.adidasheadphones.R.layout.fragment_app_connections);
      tagToLayoutId.put("layout/fragment_auto_play_pause_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_auto_play_pause_settings);
      tagToLayoutId.put("layout/fragment_battery_preservation_0", com.bramevel.adidasheadphones.R.layout.fragment_battery_preservation);
      tagToLayoutId.put("layout/fragment_battery_preservation_dialog_0", com.bramevel.adidasheadphones.R.layout.fragment_battery_preservation_dialog);
      tagToLayoutId.put("layout/fragment_ca_details_0", com.bramevel.adidasheadphones.R.layout.fragment_ca_details);
      // The boundary between the two switches plays no part here; this table is one flat map
      // across all 76 layouts.
      tagToLayoutId.put("layout/fragment_connect_spotify_0", com.bramevel.adidasheadphones.R.layout.fragment_connect_spotify);
      tagToLayoutId.put("layout/fragment_connected_spotify_0", com.bramevel.adidasheadphones.R.layout.fragment_connected_spotify);
      tagToLayoutId.put("layout/fragment_custom_actions_0", com.bramevel.adidasheadphones.R.layout.fragment_custom_actions);
      tagToLayoutId.put("layout/fragment_custom_actions_pager_0", com.bramevel.adidasheadphones.R.layout.fragment_custom_actions_pager);
      tagToLayoutId.put("layout/fragment_device_list_0", com.bramevel.adidasheadphones.R.layout.fragment_device_list);
      tagToLayoutId.put("layout/fragment_eco_charging_0", com.bramevel.adidasheadphones.R.layout.fragment_eco_charging);
      tagToLayoutId.put("layout/fragment_enable_pairing_mode_0", com.bramevel.adidasheadphones.R.layout.fragment_enable_pairing_mode);
      tagToLayoutId.put("layout/fragment_enable_pairing_mode_gfp_0", com.bramevel.adidasheadphones.R.layout.fragment_enable_pairing_mode_gfp);
      tagToLayoutId.put("layout/fragment_eq_loading_0", com.bramevel.adidasheadphones.R.layout.fragment_eq_loading);
      tagToLayoutId.put("layout/fragment_help_device_selection_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_help_device_selection_settings);
      tagToLayoutId.put("layout/fragment_help_main_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_help_main_settings);
      tagToLayoutId.put("layout/fragment_home_0", com.bramevel.adidasheadphones.R.layout.fragment_home);
      tagToLayoutId.put("layout/fragment_home_connecting_0", com.bramevel.adidasheadphones.R.layout.fragment_home_connecting);
      tagToLayoutId.put("layout/fragment_interaction_sounds_0", com.bramevel.adidasheadphones.R.layout.fragment_interaction_sounds);
      tagToLayoutId.put("layout/fragment_main_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_main_settings);
      tagToLayoutId.put("layout/fragment_missing_permission_0", com.bramevel.adidasheadphones.R.layout.fragment_missing_permission);
      tagToLayoutId.put("layout/fragment_modal_ca_0", com.bramevel.adidasheadphones.R.layout.fragment_modal_ca);
      tagToLayoutId.put("layout/fragment_modal_eq_loading_0", com.bramevel.adidasheadphones.R.layout.fragment_modal_eq_loading);
      tagToLayoutId.put("layout/fragment_modal_previously_used_0", com.bramevel.adidasheadphones.R.layout.fragment_modal_previously_used);
      tagToLayoutId.put("layout/fragment_modal_solar_0", com.bramevel.adidasheadphones.R.layout.fragment_modal_solar);
      tagToLayoutId.put("layout/fragment_newsletter_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_newsletter_settings);
      tagToLayoutId.put("layout/fragment_no_devices_found_0", com.bramevel.adidasheadphones.R.layout.fragment_no_devices_found);
      tagToLayoutId.put("layout/fragment_noise_control_0", com.bramevel.adidasheadphones.R.layout.fragment_noise_control);
      tagToLayoutId.put("layout/fragment_onboarding_webview_0", com.bramevel.adidasheadphones.R.layout.fragment_onboarding_webview);
      tagToLayoutId.put("layout/fragment_optional_guide_base_0", com.bramevel.adidasheadphones.R.layout.fragment_optional_guide_base);
      tagToLayoutId.put("layout/fragment_optional_guide_main_0", com.bramevel.adidasheadphones.R.layout.fragment_optional_guide_main);
      tagToLayoutId.put("layout/fragment_optional_guide_newsletter_0", com.bramevel.adidasheadphones.R.layout.fragment_optional_guide_newsletter);
      tagToLayoutId.put("layout/fragment_pairing_done_0", com.bramevel.adidasheadphones.R.layout.fragment_pairing_done);
      tagToLayoutId.put("layout/fragment_powerfoyle_main_0", com.bramevel.adidasheadphones.R.layout.fragment_powerfoyle_main);
      tagToLayoutId.put("layout/fragment_quality_program_0", com.bramevel.adidasheadphones.R.layout.fragment_quality_program);
      tagToLayoutId.put("layout/fragment_request_background_permission_0", com.bramevel.adidasheadphones.R.layout.fragment_request_background_permission);
      tagToLayoutId.put("layout/fragment_runtastic_not_found_0", com.bramevel.adidasheadphones.R.layout.fragment_runtastic_not_found);
      tagToLayoutId.put("layout/fragment_searching_for_headphones_0", com.bramevel.adidasheadphones.R.layout.fragment_searching_for_headphones);
      tagToLayoutId.put("layout/fragment_select_spotify_playlist_0", com.bramevel.adidasheadphones.R.layout.fragment_select_spotify_playlist);
      tagToLayoutId.put("layout/fragment_spotify_list_nothing_found_0", com.bramevel.adidasheadphones.R.layout.fragment_spotify_list_nothing_found);
      tagToLayoutId.put("layout/fragment_spotify_tap_settings_0", com.bramevel.adidasheadphones.R.layout.fragment_spotify_tap_settings);
      tagToLayoutId.put("layout/fragment_touch_control_0", com.bramevel.adidasheadphones.R.layout.fragment_touch_control);
      tagToLayoutId.put("layout/fragment_update_btc_check_0", com.bramevel.adidasheadphones.R.layout.fragment_update_btc_check);
      tagToLayoutId.put("layout/fragment_update_check_0", com.bramevel.adidasheadphones.R.layout.fragment_update_check);
      tagToLayoutId.put("layout/fragment_update_complete_0", com.bramevel.adidasheadphones.R.layout.fragment_update_complete);
      tagToLayoutId.put("layout/fragment_update_failed_0", com.bramevel.adidasheadphones.R.layout.fragment_update_failed);
      tagToLayoutId.put("layout/fragment_update_installing_0", com.bramevel.adidasheadphones.R.layout.fragment_update_installing);
      tagToLayoutId.put("layout/fragment_webview_0", com.bramevel.adidasheadphones.R.layout.fragment_webview);
      tagToLayoutId.put("layout/fragment_welcome_0", com.bramevel.adidasheadphones.R.layout.fragment_welcome);
      tagToLayoutId.put("layout/item_app_version_settings_0", com.bramevel.adidasheadphones.R.layout.item_app_version_settings);
      tagToLayoutId.put("layout/list_item_ab_type_settings_0", com.bramevel.adidasheadphones.R.layout.list_item_ab_type_settings);
      tagToLayoutId.put("layout/list_item_app_connections_0", com.bramevel.adidasheadphones.R.layout.list_item_app_connections);
      tagToLayoutId.put("layout/list_item_battery_preservation_0", com.bramevel.adidasheadphones.R.layout.list_item_battery_preservation);
      tagToLayoutId.put("layout/list_item_custom_action_0", com.bramevel.adidasheadphones.R.layout.list_item_custom_action);
      tagToLayoutId.put("layout/list_item_device_0", com.bramevel.adidasheadphones.R.layout.list_item_device);
      tagToLayoutId.put("layout/list_item_home_tile_0", com.bramevel.adidasheadphones.R.layout.list_item_home_tile);
      tagToLayoutId.put("layout/list_item_home_tile_solar_0", com.bramevel.adidasheadphones.R.layout.list_item_home_tile_solar);
      tagToLayoutId.put("layout/list_item_main_settings_0", com.bramevel.adidasheadphones.R.layout.list_item_main_settings);
      tagToLayoutId.put("layout/list_item_main_settings_section_0", com.bramevel.adidasheadphones.R.layout.list_item_main_settings_section);
      tagToLayoutId.put("layout/list_item_previously_used_devices_0", com.bramevel.adidasheadphones.R.layout.list_item_previously_used_devices);
      tagToLayoutId.put("layout/list_item_spotify_playlist_0", com.bramevel.adidasheadphones.R.layout.list_item_spotify_playlist);
      tagToLayoutId.put("layout/powerfoyle_section_0", com.bramevel.adidasheadphones.R.layout.powerfoyle_section);
      // Last entry. The tag-to-id direction covers every layout only while each layout in
      // layoutCodes also has an entry here.
      tagToLayoutId.put("layout/spotify_tap_item_0", com.bramevel.adidasheadphones.R.layout.spotify_tap_item);
    }
  }
}

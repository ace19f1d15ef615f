/*
 * Holds int identifiers as public static final fields of a final class that declares no methods,
 * so other code reads them by name. Most fields get their number in the declaration, which makes
 * them compile-time constants: javac copies the number into every class compiled against them. The
 * other twenty are blank finals that get their number once in the static initializer, so readers
 * fetch them from this class at run time, after it is initialized. Both kinds draw on one number
 * sequence, and the fields are listed by name in ASCII order rather than by value.
 */
package com.google.sample.castcompanionlibrary;

// View id constants.
public final class d {
    /**
     * Names sort in ASCII order with uppercase letters first, which is why Accept_button and
     * LinearLayout1 come before about_customer_id_text. Values do not follow that order:
     * 2131427511 here is larger than the 2131427496 on LinearLayout1. Putting a new field in its
     * place by name therefore tells nothing about what its number should be.
     */
    static public final int Accept_button =  2131427511;
    static public final int LinearLayout1 =  2131427496;
    /**
     * The about_ fields are consecutive by value, though not by name.
     * about_subscription_expiration_text is 2131427398, about_user_id_title 2131427399 and
     * about_user_id_text 2131427400. Then come the customer, license, operator and subscription
     * pairs, each title exactly one below its text, ending with about_subscription_id_text at
     * 2131427408.
     */
    static public final int about_customer_id_text =  2131427402;
    static public final int about_customer_id_title =  2131427401;
    static public final int about_license_id_text =  2131427404;
    static public final int about_license_id_title =  2131427403;
    static public final int about_log_button =  2131427412;
    static public final int about_operator_id_text =  2131427406;
    static public final int about_operator_id_title =  2131427405;
    static public final int about_subscription_expiration_text =  2131427398;
    static public final int about_subscription_id_text =  2131427408;
    static public final int about_subscription_id_title =  2131427407;
    static public final int about_user_id_text =  2131427400;
    static public final int about_user_id_title =  2131427399;
    static public final int account_item_detail_text =  2131427740;
    static public final int account_item_image =  2131427737;
    /**
     * The initializer is a constant expression, so javac copies 2131427361 into any class compiled
     * against action_bar. If this number changes and those classes are not recompiled, they keep
     * using the old value.
     */
    static public final int action_bar =  2131427361;
    static public final int action_bar_activity_content =  2131427352;
    static public final int action_bar_container =  2131427360;
    static public final int action_bar_overlay_layout =  2131427364;
    static public final int action_bar_root =  2131427359;
    static public final int action_bar_subtitle =  2131427368;
    static public final int action_bar_title =  2131427367;
    static public final int action_context_bar =  2131427362;
    static public final int action_menu_divider =  2131427353;
    static public final int action_menu_presenter =  2131427354;
    static public final int action_mode_close_button =  2131427369;
    static public final int actionsButtonLayoutMain =  2131427649;
    static public final int actionsButtonMain =  2131427653;
    static public final int actionsMenuLayoutMain =  2131427413;
    static public final int activity_chooser_view_content =  2131427370;
    /**
     * The addTo fields fill the run 2131427418 to 2131427426 with no gaps. addToUpButton comes
     * first at 2131427418 and addToAddItemsButton last at 2131427426, so the alphabetical order
     * here and the value order differ.
     */
    static public final int addToAddButton =  2131427420;
    static public final int addToAddItemsButton =  2131427426;
    static public final int addToGrid =  2131427423;
    static public final int addToNotificationText =  2131427425;
    static public final int addToProgress =  2131427424;
    static public final int addToTabStrip =  2131427422;
    static public final int addToTitle =  2131427419;
    static public final int addToUpButton =  2131427418;
    static public final int addToViewPager =  2131427421;
    static public final int allButton =  2131427516;
    /**
     * Because it has a constant initializer, a field such as always (2131427343) can be used as a
     * switch case label. The blank finals assigned in the static block, such as bigContainer a few
     * fields below, cannot be used that way, because they are not constant expressions.
     */
    static public final int always =  2131427343;
    static public final int autoBackupWizardContinueButton =  2131427431;
    static public final int autoBackupWizardDeviceNameField =  2131427430;
    static public final int backupSelections =  2131427427;
    static public final int beginning =  2131427348;
    /**
     * It is declared without a value, so the static block must assign it exactly once; leaving it
     * unassigned or assigning it twice does not compile. Its number, 2131427670, sits between
     * messagesDeviceStatus at 2131427669 and media_route_list at 2131427671.
     */
    static public final int bigContainer;
    static public final int category_item_expand_image =  2131427605;
    static public final int category_layout =  2131427604;
    static public final int checkbox =  2131427378;
    static public final int collapseActionView =  2131427345;
    static public final int connection_error_menu_about =  2131427775;
    static public final int connection_lost_button =  2131427459;
    static public final int connection_lost_enable =  2131427460;
    static public final int connection_lost_error_description =  2131427458;
    static public final int connection_lost_error_title =  2131427457;
    /**
     * The contacts fields span 2131427461 (contactsScrollView) to 2131427473
     * (contactsDeviceStatus). Each one is exactly 196 below the messages field with the same
     * suffix; for example, contactsOwnDevice 2131427462 plus 196 gives messagesOwnDevice
     * 2131427658.
     */
    static public final int contactsBackupStatusIcon =  2131427464;
    static public final int contactsDeviceImage =  2131427471;
    static public final int contactsDeviceLayout =  2131427470;
    static public final int contactsDeviceName =  2131427472;
    static public final int contactsDeviceStatus =  2131427473;
    static public final int contactsDevicesLayout =  2131427467;
    static public final int contactsNotBackedupInfo =  2131427463;
    static public final int contactsNotificationText =  2131427469;
    static public final int contactsOtherDevicesTitle =  2131427465;
    static public final int contactsOwnDevice =  2131427462;
    static public final int contactsProgressBar =  2131427468;
    static public final int contactsScrollView =  2131427461;
    static public final int contactsTitleDivider =  2131427466;
    static public final int content_frame =  2131427746;
    /**
     * controllers is a blank final that the static block sets to 2131427443, which puts it inside
     * a run of mostly blank-final ids that starts right after pageView's 2131427441.
     */
    static public final int controllers;
    static public final int copyright =  2131427631;
    static public final int copyrightAbout =  2131427395;
    static public final int copyrightTitle =  2131427394;
    static public final int createContainerErrorText =  2131427482;
    static public final int createContainerName =  2131427481;
    static public final int dateButton =  2131427527;
    static public final int dateTextView =  2131427529;
    static public final int dateTitle =  2131427528;
    static public final int default_activity_button =  2131427373;
    static public final int devicesButton =  2131427521;
    static public final int devicesTextView =  2131427523;
    static public final int devicesTitle =  2131427522;
    static public final int dialog =  2131427346;
    static public final int dialogBodyText =  2131427502;
    static public final int dialogDescriptionText =  2131427503;
    static public final int dialogIcon =  2131427501;
    static public final int dialogIconAndBody =  2131427500;
    static public final int dialog_checkbox =  2131427498;
    static public final int dialog_confirm_text =  2131427497;
    static public final int dialog_edit_text_field =  2131427499;
    static public final int dialog_layout =  2131427685;
    static public final int dialog_sub_layout =  2131427686;
    static public final int disableHome =  2131427340;
    static public final int drawer_layout =  2131427642;
    static public final int dropdown =  2131427347;
    static public final int edit_query =  2131427381;
    static public final int emailLogin =  2131427634;
    static public final int emptyView;
    static public final int end =  2131427350;
    static public final int endText;
    static public final int errorDialogBodyText =  2131427505;
    static public final int errorDialogDescriptionText =  2131427506;
    static public final int eula_webview =  2131427507;
    static public final int eulalink =  2131427410;
    static public final int expand_activities_button =  2131427371;
    static public final int expanded_menu =  2131427377;
    static public final int fileListDialogFileName =  2131427514;
    static public final int fileListDialogFileSize =  2131427515;
    static public final int fileListDialogLayout =  2131427513;
    static public final int fileTypesButton =  2131427524;
    static public final int fileTypesTextView =  2131427526;
    static public final int fileTypesTitle =  2131427525;
    static public final int filterButton =  2131427531;
    static public final int forgotPasswordLinkLogin =  2131427637;
    static public final int fragmentLayoutMain =  2131427643;
    static public final int fromEditText =  2131427493;
    /**
     * The fullscreen fields cover 2131427532 (fullscreenPager) to 2131427563
     * (fullscreenVideoSurfaceView). The two audio-info rows, 2131427552 and 2131427553, are
     * adjacent, as are the two general info rows, 2131427537 and 2131427538.
     */
    static public final int fullscreenAudioContainer =  2131427549;
    static public final int fullscreenAudioInfo =  2131427550;
    static public final int fullscreenAudioInfoRow1 =  2131427552;
    static public final int fullscreenAudioInfoRow2 =  2131427553;
    static public final int fullscreenAudioInfoTitle =  2131427551;
    static public final int fullscreenBufferingSpinner =  2131427559;
    static public final int fullscreenCastButtonLayout =  2131427534;
    static public final int fullscreenCloud =  2131427542;
    static public final int fullscreenControlsPlay =  2131427558;
    static public final int fullscreenFiletypeImage =  2131427554;
    static public final int fullscreenFooterbar =  2131427543;
    static public final int fullscreenImage =  2131427545;
    static public final int fullscreenImageIcon =  2131427547;
    static public final int fullscreenImageIconLayout =  2131427546;
    static public final int fullscreenInfoRow1 =  2131427537;
    static public final int fullscreenInfoRow2 =  2131427538;
    static public final int fullscreenInfoTitle =  2131427536;
    static public final int fullscreenMediaContainer =  2131427557;
    static public final int fullscreenMessageText =  2131427544;
    static public final int fullscreenOffline =  2131427541;
    static public final int fullscreenPager =  2131427532;
    static public final int fullscreenPlayIcon =  2131427556;
    static public final int fullscreenProgressBar =  2131427548;
    /**
     * fullscreenProgressBar and fullscreenProgressbar, two fields below, are separate fields
     * because Java names are case-sensitive. They hold different numbers, 2131427548 and
     * 2131427560, so choosing the wrong spelling compiles without error but gives the other id.
     */
    static public final int fullscreenProgressMax =  2131427561;
    static public final int fullscreenProgressText =  2131427555;
    static public final int fullscreenProgressbar =  2131427560;
    static public final int fullscreenShared =  2131427540;
    static public final int fullscreenStarred =  2131427539;
    static public final int fullscreenTitle =  2131427535;
    static public final int fullscreenTitlebar =  2131427533;
    static public final int fullscreenVideoContainer =  2131427562;
    static public final int fullscreenVideoSurfaceView =  2131427563;
    static public final int get_more_space_button =  2131427715;
    /**
     * grid starts the run 2131427564 to 2131427568, which continues with grid_progress,
     * text_view_notification_text, seekbar_layout and grid_seekbar. gridColumnLayout follows at
     * 2131427569.
     */
    static public final int grid =  2131427564;
    static public final int gridColumnFade =  2131427571;
    static public final int gridColumnFileName =  2131427572;
    static public final int gridColumnImage =  2131427570;
    static public final int gridColumnImageOverlay =  2131427573;
    static public final int gridColumnImageSelectedCheckbox =  2131427575;
    static public final int gridColumnImageSelectedOverlay =  2131427574;
    static public final int gridColumnLayout =  2131427569;
    /**
     * gridMenu (2131427580) and grid_menu (2131427654) differ only in case and underscore, yet
     * they are distinct fields with distinct values. The gridMenu entries continue through
     * gridMenuSortOptionsText at 2131427599, with each menu entry followed by its divider, image
     * and text ids.
     */
    static public final int gridMenu =  2131427580;
    static public final int gridMenuAddFile =  2131427585;
    static public final int gridMenuAddFileDivider =  2131427584;
    static public final int gridMenuAddFileImage =  2131427586;
    static public final int gridMenuAddFileText =  2131427587;
    static public final int gridMenuCreateCollectionOrCollaboration =  2131427593;
    static public final int gridMenuCreateCollectionOrCollaborationDivider =  2131427592;
    static public final int gridMenuCreateCollectionOrCollaborationImage =  2131427594;
    static public final int gridMenuCreateCollectionOrCollaborationText =  2131427595;
    static public final int gridMenuCreateFolder =  2131427589;
    static public final int gridMenuCreateFolderDivider =  2131427588;
    static public final int gridMenuCreateFolderImage =  2131427590;
    static public final int gridMenuCreateFolderText =  2131427591;
    static public final int gridMenuSelectFileImage =  2131427582;
    static public final int gridMenuSelectFileText =  2131427583;
    static public final int gridMenuSelectItem =  2131427581;
    static public final int gridMenuSortOptions =  2131427597;
    static public final int gridMenuSortOptionsDivider =  2131427596;
    static public final int gridMenuSortOptionsImage =  2131427598;
    static public final int gridMenuSortOptionsText =  2131427599;
    /**
     * grid_menu holds 2131427654 and is placed by name among the grid_ fields, far from the
     * gridMenu run that ends at 2131427599.
     */
    static public final int grid_menu =  2131427654;
    static public final int grid_progress =  2131427565;
    static public final int grid_seekbar =  2131427568;
    static public final int grid_status_icon_1 =  2131427576;
    static public final int grid_status_icon_2 =  2131427577;
    static public final int grid_status_icon_3 =  2131427578;
    static public final int grid_status_icon_4 =  2131427579;
    static public final int helpOverlayActionArrow =  2131427615;
    static public final int helpOverlayActionLabel =  2131427617;
    static public final int helpOverlayAddArrow =  2131427614;
    static public final int helpOverlayAddLabel =  2131427616;
    static public final int helpOverlayBottomSpacer =  2131427619;
    static public final int helpOverlayDoneButton =  2131427618;
    static public final int helpOverlayMain =  2131427609;
    static public final int helpOverlaySidebarArrow =  2131427612;
    static public final int helpOverlaySidebarLabel =  2131427613;
    static public final int helpProductNameSpace =  2131427611;
    static public final int helpSideBarButton =  2131427610;
    static public final int home =  2131427351;
    static public final int homeAsUp =  2131427337;
    static public final int hybrid =  2131427332;
    static public final int iapProductDescription =  2131427623;
    static public final int iapProductLayout =  2131427621;
    static public final int iapProductPrice =  2131427624;
    static public final int iapProductTitle =  2131427622;
    static public final int iapUpButton =  2131427620;
    static public final int icon =  2131427375;
    static public final int iconContainer;
    static public final int iconView;
    static public final int idpQueryProgressBar =  2131427627;
    static public final int idploginProgressBar =  2131427626;
    static public final int idplogin_login_options_layout =  2131427625;
    static public final int ifRoom =  2131427342;
    static public final int image =  2131427372;
    static public final int imageView1;
    static public final int image_button_add_stream =  2131427721;
    static public final int image_button_clear_search_text =  2131427723;
    static public final int item_link_image_account =  2131427739;
    static public final int item_link_image_help =  2131427733;
    static public final int jsPromptEditText =  2131427629;
    static public final int jsPromptMessage =  2131427628;
    static public final int layout_path =  2131427697;
    static public final int layout_storage_info_details =  2131427701;
    static public final int learnmore =  2131427640;
    static public final int left =  2131427357;
    static public final int left_drawer =  2131427656;
    static public final int license =  2131427632;
    static public final int licenseUpButton =  2131427630;
    /**
     * list takes 2131427504, between dialogDescriptionText at 2131427503 and errorDialogBodyText
     * at 2131427505, even though its name sorts it well away from those fields.
     */
    static public final int list =  2131427504;
    static public final int listMode =  2131427333;
    static public final int list_item =  2131427374;
    static public final int liveText;
    static public final int loadingView;
    static public final int logRecordDialogText =  2131427633;
    static public final int loginButtonLogin =  2131427636;
    static public final int loginInfoAbout =  2131427397;
    static public final int loginInfoAboutTitle =  2131427396;
    static public final int loginInfoTitle =  2131427638;
    static public final int logininfo =  2131427639;
    static public final int mainMoreActionsButton =  2131427417;
    static public final int mainOfflineButton =  2131427414;
    static public final int mainProductNameImage =  2131427648;
    static public final int mainShareButton =  2131427415;
    static public final int mainSideBarButton =  2131427647;
    static public final int mainStarButton =  2131427416;
    static public final int mainTitleLayout =  2131427646;
    static public final int mainTopLayout =  2131427645;
    static public final int mainViewPathControl =  2131427650;
    /**
     * main_collapse_all holds 2131427776, the largest value here. Just below it are
     * connection_error_menu_about at 2131427775 and the blank final media_route_menu_item at
     * 2131427774.
     */
    static public final int main_collapse_all =  2131427776;
    static public final int main_progress =  2131427644;
    /**
     * media_route_button (2131427453) is far from the consecutive run media_route_list through
     * media_route_disconnect_button, 2131427671 to 2131427675. That run is ordered list, volume
     * layout, volume slider, control frame, disconnect button, which is not the name order.
     */
    static public final int media_route_button =  2131427453;
    static public final int media_route_control_frame =  2131427674;
    static public final int media_route_disconnect_button =  2131427675;
    static public final int media_route_list =  2131427671;
    /**
     * media_route_menu_item gets no value here; the static block assigns it 2131427774. Code that
     * reads it therefore gets the number from this class at run time instead of a copy made at
     * compile time.
     */
    static public final int media_route_menu_item;
    static public final int media_route_volume_layout =  2131427672;
    static public final int media_route_volume_slider =  2131427673;
    static public final int messagesBackupStatusIcon =  2131427660;
    static public final int messagesDeviceImage =  2131427667;
    static public final int messagesDeviceLayout =  2131427666;
    static public final int messagesDeviceName =  2131427668;
    static public final int messagesDeviceStatus =  2131427669;
    static public final int messagesDevicesLayout =  2131427663;
    static public final int messagesNotBackedupInfo =  2131427659;
    static public final int messagesNotificationText =  2131427665;
    static public final int messagesOtherDevicesTitle =  2131427661;
    static public final int messagesOwnDevice =  2131427658;
    static public final int messagesProgressBar =  2131427664;
    static public final int messagesScrollView =  2131427657;
    static public final int messagesTitleDivider =  2131427662;
    static public final int middle =  2131427349;
    static public final int networkSettingsRoamingCheckbox =  2131427677;
    static public final int networkSettingsUpButton =  2131427676;
    static public final int networkSettingsWifiCheckbox =  2131427678;
    static public final int never =  2131427341;
    /**
     * none holds 2131427328, the smallest value here. Together with normal, satellite, terrain and
     * hybrid it forms the run 2131427328 to 2131427332, and listMode and tabMode follow at
     * 2131427333 and 2131427334.
     */
    static public final int none =  2131427328;
    static public final int normal =  2131427329;
    static public final int notif_header =  2131427680;
    static public final int notif_image =  2131427679;
    static public final int notif_progress_bar =  2131427683;
    static public final int notif_progress_bar_layout =  2131427682;
    static public final int notif_text =  2131427681;
    static public final int notif_time =  2131427684;
    static public final int offlineButton =  2131427519;
    static public final int offline_toast_icon =  2131427691;
    static public final int offline_toast_root =  2131427690;
    static public final int offline_toast_text =  2131427692;
    static public final int operatorProgressBar =  2131427694;
    static public final int operator_menu_button =  2131427695;
    static public final int operator_menu_list =  2131427696;
    static public final int operator_webview =  2131427693;
    static public final int pageView =  2131427441;
    static public final int passwordLogin =  2131427635;
    static public final int playPauseView;
    static public final int playedItemImage;
    static public final int poweredByLogo =  2131427699;
    static public final int privacypolicylink =  2131427409;
    static public final int privacypolicytext =  2131427512;
    static public final int progress =  2131427509;
    static public final int progressBar1;
    static public final int progress_circular =  2131427355;
    static public final int progress_horizontal =  2131427356;
    static public final int progresslayout =  2131427508;
    static public final int progresstext =  2131427510;
    static public final int proxy_flow_button =  2131427700;
    static public final int radio =  2131427380;
    static public final int registerButton =  2131427641;
    static public final int removeView;
    static public final int retry_description =  2131427717;
    static public final int retry_first_button =  2131427718;
    static public final int retry_second_button =  2131427719;
    /**
     * The four retry_ fields are consecutive: title 2131427716, description 2131427717, then the
     * first and second buttons at 2131427718 and 2131427719. get_more_space_button, at 2131427715,
     * is directly before them.
     */
    static public final int retry_title =  2131427716;
    static public final int right =  2131427358;
    static public final int routerDialogIcon =  2131427491;
    static public final int satellite =  2131427330;
    static public final int searchButtonMain =  2131427652;
    static public final int searchEditText =  2131427530;
    static public final int search_badge =  2131427383;
    static public final int search_bar =  2131427382;
    static public final int search_button =  2131427384;
    static public final int search_close_btn =  2131427389;
    static public final int search_edit_frame =  2131427385;
    static public final int search_field =  2131427722;
    static public final int search_go_btn =  2131427391;
    static public final int search_mag_icon =  2131427386;
    static public final int search_plate =  2131427387;
    static public final int search_src_text =  2131427388;
    static public final int search_voice_btn =  2131427392;
    static public final int seekBar1;
    static public final int seekbar_layout =  2131427567;
    static public final int selectionDialogCheckBox =  2131427456;
    static public final int selectionDialogLayout =  2131427454;
    static public final int selectionDialogText =  2131427455;
    static public final int settingsAboutApp =  2131427730;
    static public final int settingsAboutTitle =  2131427729;
    static public final int settingsAccount =  2131427736;
    static public final int settingsAccountText =  2131427738;
    static public final int settingsAccountTitle =  2131427735;
    static public final int settingsAutoUploadDestDirText =  2131427429;
    static public final int settingsAutoUploadDestDirTitle =  2131427428;
    static public final int settingsAutoUploadDirText =  2131427432;
    static public final int settingsBackup =  2131427725;
    static public final int settingsContactAutoSyncCheckbox =  2131427437;
    static public final int settingsContactText =  2131427438;
    static public final int settingsHelp =  2131427731;
    static public final int settingsHelpText =  2131427732;
    static public final int settingsLogout =  2131427741;
    static public final int settingsNetwork =  2131427726;
    static public final int settingsPhotoFilesText =  2131427434;
    static public final int settingsPhotosAutoSyncCheckbox =  2131427433;
    static public final int settingsRefresh =  2131427742;
    static public final int settingsShowTips =  2131427734;
    static public final int settingsSmsAutoSyncCheckbox =  2131427439;
    static public final int settingsSmsText =  2131427440;
    static public final int settingsTracking =  2131427727;
    static public final int settingsTrackingText =  2131427728;
    static public final int settingsUpButton =  2131427724;
    static public final int settingsVideoFilesText =  2131427436;
    static public final int settingsVideosAutoSyncCheckbox =  2131427435;
    static public final int shareListDialogIcon =  2131427744;
    static public final int shareListDialogLayout =  2131427743;
    static public final int shareListDialogName =  2131427745;
    static public final int sharedButton =  2131427518;
    static public final int shortcut =  2131427379;
    static public final int showCustom =  2131427339;
    static public final int showHome =  2131427336;
    static public final int showTitle =  2131427338;
    static public final int side_drawer_item_checked_image =  2131427751;
    static public final int side_drawer_item_child_spacer =  2131427747;
    static public final int side_drawer_item_detail_text =  2131427753;
    static public final int side_drawer_item_expand_image =  2131427752;
    static public final int side_drawer_item_image =  2131427748;
    static public final int side_drawer_item_link_image =  2131427750;
    static public final int side_drawer_item_title =  2131427749;
    static public final int side_drawer_title_image =  2131427754;
    /**
     * The sort fields run from sortOptionsTitle at 2131427755 to sortDoneButton at 2131427764.
     * sortDescendingButton (2131427756) comes before sortAscendingButton (2131427757), and
     * sortByRadioGroup (2131427758) precedes its five option ids, 2131427759 to 2131427763.
     */
    static public final int sortAscendingButton =  2131427757;
    static public final int sortByCollectionOrderOption =  2131427763;
    static public final int sortByDateCreatedOption =  2131427760;
    static public final int sortByDateModifiedOption =  2131427761;
    static public final int sortByFileNameOption =  2131427759;
    static public final int sortByFileSizeOption =  2131427762;
    static public final int sortByRadioGroup =  2131427758;
    static public final int sortDescendingButton =  2131427756;
    static public final int sortDoneButton =  2131427764;
    static public final int sortOptionsTitle =  2131427755;
    static public final int split_action_bar =  2131427363;
    static public final int starredButton =  2131427517;
    static public final int startText;
    static public final int status_clickable_layout =  2131427766;
    static public final int status_cloud_layout =  2131427765;
    static public final int status_cloud_view_grid =  2131427655;
    static public final int status_icon =  2131427767;
    static public final int status_text =  2131427688;
    static public final int status_text_flipper =  2131427768;
    static public final int status_title =  2131427687;
    static public final int status_triangle =  2131427689;
    static public final int status_zoom_in =  2131427770;
    static public final int status_zoom_out =  2131427769;
    static public final int stickyGrid =  2131427608;
    static public final int sticky_header_count =  2131427603;
    static public final int sticky_header_expand_image =  2131427601;
    static public final int sticky_header_layout =  2131427600;
    static public final int sticky_header_name =  2131427602;
    static public final int stream_layout =  2131427474;
    static public final int stream_show_all =  2131427477;
    static public final int stream_table =  2131427478;
    static public final int stream_title =  2131427476;
    static public final int stream_title_layout =  2131427475;
    static public final int streams_layout =  2131427480;
    static public final int streams_scrollview =  2131427479;
    static public final int subTitleView;
    static public final int subcriptionStatusMessage =  2131427771;
    static public final int submit_area =  2131427390;
    static public final int tabMode =  2131427334;
    /**
     * The tableRow fields are not evenly spaced: 2131427702, 2131427705, 2131427708 and
     * 2131427712. The textview_label_ and textview_ pairs fill the gaps, and tableRowDivider takes
     * 2131427711, the only spot where a row is three rather than two above the previous row's
     * text.
     */
    static public final int tableRow1 =  2131427702;
    static public final int tableRow2 =  2131427705;
    static public final int tableRow3 =  2131427708;
    static public final int tableRow4 =  2131427712;
    static public final int tableRowDivider =  2131427711;
    static public final int terrain =  2131427331;
    static public final int text =  2131427495;
    static public final int textContainer =  2131427487;
    static public final int textView1;
    static public final int textView2;
    static public final int text_category_count =  2131427607;
    static public final int text_category_name =  2131427606;
    static public final int text_view_notification_text =  2131427566;
    static public final int texts =  2131427452;
    static public final int textview_free =  2131427714;
    static public final int textview_in_trash =  2131427710;
    static public final int textview_label_free =  2131427713;
    static public final int textview_label_in_trash =  2131427709;
    static public final int textview_label_total =  2131427703;
    static public final int textview_label_used =  2131427706;
    static public final int textview_total =  2131427704;
    static public final int textview_used =  2131427707;
    static public final int title =  2131427376;
    static public final int titleView;
    static public final int toEditText =  2131427494;
    static public final int top_action_bar =  2131427365;
    static public final int trackingSettingsEnableCheckbox =  2131427773;
    static public final int trackingSettingsUpButton =  2131427772;
    static public final int trashedButton =  2131427520;
    static public final int up =  2131427366;
    static public final int upButton =  2131427393;
    static public final int useLogo =  2131427335;
    static public final int view_licenses =  2131427411;
    static public final int view_path =  2131427698;
    static public final int view_search_bar =  2131427651;
    static public final int view_search_filter =  2131427720;
    /**
     * withText is the last field with a declared value. Every field still lacking one has to be
     * assigned in the static block that follows.
     */
    static public final int withText =  2131427344;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // The JVM runs these assignments once, in textual order, when class d is initialized.
        // Another class that reads one of these fields causes that initialization first, so the
        // reader gets the number set here. The assignments follow the same name order as the
        // declarations, not value order.
        bigContainer =  2131427670;
        // The numbers given here come from the same sequence as the declared constants.
        // playedItemImage, controllers, imageView1, liveText, startText, endText, seekBar1,
        // textView1, textView2 and progressBar1 take 2131427442 to 2131427451 in that order, and
        // texts, a declared constant, follows at 2131427452.
        controllers =  2131427443;
        emptyView =  2131427490;
        endText =  2131427447;
        // A second run is shared with declared constants: iconContainer 2131427483, iconView
        // 2131427484, playPauseView 2131427485, loadingView 2131427486, then the declared
        // textContainer at 2131427487, titleView 2131427488, subTitleView 2131427489, emptyView
        // 2131427490, the declared routerDialogIcon at 2131427491, and removeView 2131427492.
        iconContainer =  2131427483;
        iconView =  2131427484;
        imageView1 =  2131427444;
        liveText =  2131427445;
        loadingView =  2131427486;
        // 2131427774 falls between trackingSettingsEnableCheckbox at 2131427773 and
        // connection_error_menu_about at 2131427775. Changing it here reaches callers without
        // recompiling them, unlike the declared constants.
        media_route_menu_item =  2131427774;
        playPauseView =  2131427485;
        playedItemImage =  2131427442;
        progressBar1 =  2131427451;
        // removeView, at 2131427492, is followed by the declared constant fromEditText at
        // 2131427493, so this blank-final run ends where the declared values continue.
        removeView =  2131427492;
        seekBar1 =  2131427448;
        startText =  2131427446;
        subTitleView =  2131427489;
        textView1 =  2131427449;
        textView2 =  2131427450;
        // Twenty fields are declared without a value, and this block has twenty assignments, one
        // for each of them. Adding a blank final field above requires a matching assignment here,
        // and deleting one of these lines without removing its declaration does not compile.
        titleView =  2131427488;
    }
};

/*
 * Holds a fixed table of named int identifiers, and all of its members are public static final int
 * fields with no methods. Thirty-four of them are blank finals that the static initializer at the
 * end sets, so their values are read from the class at run time and the first such read triggers
 * class initialization. Every other field has a literal initializer, which makes it a compile-time
 * constant that the Java compiler copies into each class that reads it. Nothing here writes,
 * counts or looks up these fields by value; callers only read them by name.
 */
package android.support.v7.appcompat;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance carries no fields of its own. Every value is reached
 * statically, as in R$id.action_bar.
 */
public final class R$id
{
    /**
     * The 34 fields from here through up have no initializer, so Java treats them as blank finals.
     * Each must be assigned exactly once in the static block below, or the class does not compile.
     * None of them is a constant expression, so they cannot serve as switch case labels. Their
     * values are fetched at run time, so a changed assignment takes effect without recompiling
     * code that reads them.
     */
    public static final int action_bar;
    public static final int action_bar_activity_content;
    public static final int action_bar_container;
    public static final int action_bar_overlay_layout;
    public static final int action_bar_root;
    public static final int action_bar_subtitle;
    public static final int action_bar_title;
    public static final int action_context_bar;
    public static final int action_menu_presenter;
    public static final int action_mode_close_button;
    public static final int activity_chooser_view_content;
    public static final int default_activity_button;
    public static final int edit_query;
    public static final int expand_activities_button;
    public static final int home;
    public static final int icon;
    public static final int image;
    public static final int list_item;
    public static final int progress_circular;
    public static final int progress_horizontal;
    public static final int search_button;
    public static final int search_close_btn;
    public static final int search_edit_frame;
    public static final int search_go_btn;
    public static final int search_mag_icon;
    public static final int search_plate;
    public static final int search_src_text;
    public static final int search_voice_btn;
    public static final int shortcut;
    public static final int split_action_bar;
    public static final int submit_area;
    public static final int title;
    public static final int top_action_bar;
    public static final int up;
    /**
     * From here on each field has a literal initializer, which makes it a constant variable under
     * the Java language rules. The compiler inlines the number into every class that reads it, so
     * reading Accept_button yields 2131427511 without loading this class at all. A changed value
     * here reaches already compiled readers only after they are recompiled. Unlike the blank
     * finals above, these may be used as switch case labels.
     */
    public static final int Accept_button = 2131427511;
    /**
     * Declaration order follows the names, not the values. Accept_button above is 2131427511 while
     * LinearLayout1 is 2131427496, so code that walks or compares these constants cannot assume
     * ascending numbers.
     */
    public static final int LinearLayout1 = 2131427496;
    public static final int about_customer_id_text = 2131427402;
    /**
     * Name order and value order also disagree within pairs. about_customer_id_text, declared just
     * above, is 2131427402, while this title is 2131427401, one below it.
     */
    public static final int about_customer_id_title = 2131427401;
    public static final int about_license_id_text = 2131427404;
    public static final int about_license_id_title = 2131427403;
    public static final int about_log_button = 2131427412;
    public static final int about_operator_id_text = 2131427406;
    public static final int about_operator_id_title = 2131427405;
    public static final int about_subscription_expiration_text = 2131427398;
    public static final int about_subscription_id_text = 2131427408;
    public static final int about_subscription_id_title = 2131427407;
    public static final int about_user_id_text = 2131427400;
    public static final int about_user_id_title = 2131427399;
    public static final int account_item_detail_text = 2131427740;
    public static final int account_item_image = 2131427737;
    /**
     * action_menu_divider (2131427353) falls inside the range the static block assigns, 2131427351
     * to 2131427392. It lies between action_bar_activity_content (2131427352) and
     * action_menu_presenter (2131427354), so the two groups share one numeric range and differ
     * only in how Java treats them.
     */
    public static final int action_menu_divider = 2131427353;
    public static final int actionsButtonLayoutMain = 2131427649;
    public static final int actionsButtonMain = 2131427653;
    public static final int actionsMenuLayoutMain = 2131427413;
    public static final int addToAddButton = 2131427420;
    public static final int addToAddItemsButton = 2131427426;
    public static final int addToGrid = 2131427423;
    public static final int addToNotificationText = 2131427425;
    public static final int addToProgress = 2131427424;
    public static final int addToTabStrip = 2131427422;
    public static final int addToTitle = 2131427419;
    public static final int addToUpButton = 2131427418;
    public static final int addToViewPager = 2131427421;
    public static final int allButton = 2131427516;
    public static final int always = 2131427343;
    public static final int autoBackupWizardContinueButton = 2131427431;
    public static final int autoBackupWizardDeviceNameField = 2131427430;
    public static final int backupSelections = 2131427427;
    public static final int beginning = 2131427348;
    public static final int bigContainer = 2131427670;
    public static final int category_item_expand_image = 2131427605;
    public static final int category_layout = 2131427604;
    /**
     * checkbox (2131427378) and radio (2131427380) also sit among the static-block values, next to
     * shortcut (2131427379) and edit_query (2131427381). A value alone does not show which of the
     * two kinds of field it came from.
     */
    public static final int checkbox = 2131427378;
    public static final int collapseActionView = 2131427345;
    public static final int connection_error_menu_about = 2131427775;
    public static final int connection_lost_button = 2131427459;
    public static final int connection_lost_enable = 2131427460;
    public static final int connection_lost_error_description = 2131427458;
    public static final int connection_lost_error_title = 2131427457;
    public static final int contactsBackupStatusIcon = 2131427464;
    public static final int contactsDeviceImage = 2131427471;
    public static final int contactsDeviceLayout = 2131427470;
    public static final int contactsDeviceName = 2131427472;
    public static final int contactsDeviceStatus = 2131427473;
    public static final int contactsDevicesLayout = 2131427467;
    public static final int contactsNotBackedupInfo = 2131427463;
    public static final int contactsNotificationText = 2131427469;
    public static final int contactsOtherDevicesTitle = 2131427465;
    public static final int contactsOwnDevice = 2131427462;
    public static final int contactsProgressBar = 2131427468;
    public static final int contactsScrollView = 2131427461;
    public static final int contactsTitleDivider = 2131427466;
    public static final int content_frame = 2131427746;
    public static final int controllers = 2131427443;
    public static final int copyright = 2131427631;
    public static final int copyrightAbout = 2131427395;
    public static final int copyrightTitle = 2131427394;
    public static final int createContainerErrorText = 2131427482;
    public static final int createContainerName = 2131427481;
    public static final int dateButton = 2131427527;
    public static final int dateTextView = 2131427529;
    public static final int dateTitle = 2131427528;
    public static final int devicesButton = 2131427521;
    public static final int devicesTextView = 2131427523;
    public static final int devicesTitle = 2131427522;
    public static final int dialog = 2131427346;
    public static final int dialogBodyText = 2131427502;
    public static final int dialogDescriptionText = 2131427503;
    public static final int dialogIcon = 2131427501;
    public static final int dialogIconAndBody = 2131427500;
    public static final int dialog_checkbox = 2131427498;
    public static final int dialog_confirm_text = 2131427497;
    public static final int dialog_edit_text_field = 2131427499;
    public static final int dialog_layout = 2131427685;
    public static final int dialog_sub_layout = 2131427686;
    public static final int disableHome = 2131427340;
    public static final int dropdown = 2131427347;
    public static final int drawer_layout = 2131427642;
    public static final int emailLogin = 2131427634;
    public static final int emptyView = 2131427490;
    public static final int end = 2131427350;
    public static final int endText = 2131427447;
    public static final int errorDialogBodyText = 2131427505;
    public static final int errorDialogDescriptionText = 2131427506;
    public static final int eula_webview = 2131427507;
    public static final int eulalink = 2131427410;
    public static final int expanded_menu = 2131427377;
    public static final int fileListDialogFileName = 2131427514;
    public static final int fileListDialogFileSize = 2131427515;
    public static final int fileListDialogLayout = 2131427513;
    public static final int fileTypesButton = 2131427524;
    public static final int fileTypesTextView = 2131427526;
    public static final int fileTypesTitle = 2131427525;
    public static final int filterButton = 2131427531;
    public static final int forgotPasswordLinkLogin = 2131427637;
    public static final int fragmentLayoutMain = 2131427643;
    public static final int fromEditText = 2131427493;
    public static final int fullscreenAudioContainer = 2131427549;
    public static final int fullscreenAudioInfo = 2131427550;
    public static final int fullscreenAudioInfoRow1 = 2131427552;
    public static final int fullscreenAudioInfoRow2 = 2131427553;
    public static final int fullscreenAudioInfoTitle = 2131427551;
    public static final int fullscreenBufferingSpinner = 2131427559;
    public static final int fullscreenCastButtonLayout = 2131427534;
    public static final int fullscreenCloud = 2131427542;
    public static final int fullscreenControlsPlay = 2131427558;
    public static final int fullscreenFiletypeImage = 2131427554;
    public static final int fullscreenFooterbar = 2131427543;
    public static final int fullscreenImage = 2131427545;
    public static final int fullscreenImageIcon = 2131427547;
    public static final int fullscreenImageIconLayout = 2131427546;
    public static final int fullscreenInfoRow1 = 2131427537;
    public static final int fullscreenInfoRow2 = 2131427538;
    public static final int fullscreenInfoTitle = 2131427536;
    public static final int fullscreenMediaContainer = 2131427557;
    public static final int fullscreenMessageText = 2131427544;
    public static final int fullscreenOffline = 2131427541;
    public static final int fullscreenPager = 2131427532;
    public static final int fullscreenPlayIcon = 2131427556;
    /**
     * Java identifiers are case-sensitive, so fullscreenProgressBar here (2131427548) and
     * fullscreenProgressbar further down (2131427560) are separate constants. Using the wrong one
     * compiles without complaint but yields a different number.
     */
    public static final int fullscreenProgressBar = 2131427548;
    public static final int fullscreenProgressMax = 2131427561;
    public static final int fullscreenProgressText = 2131427555;
    public static final int fullscreenProgressbar = 2131427560;
    public static final int fullscreenShared = 2131427540;
    public static final int fullscreenStarred = 2131427539;
    public static final int fullscreenTitle = 2131427535;
    public static final int fullscreenTitlebar = 2131427533;
    public static final int fullscreenVideoContainer = 2131427562;
    public static final int fullscreenVideoSurfaceView = 2131427563;
    public static final int get_more_space_button = 2131427715;
    public static final int grid = 2131427564;
    public static final int gridColumnFade = 2131427571;
    public static final int gridColumnFileName = 2131427572;
    public static final int gridColumnImage = 2131427570;
    public static final int gridColumnImageOverlay = 2131427573;
    public static final int gridColumnImageSelectedCheckbox = 2131427575;
    public static final int gridColumnImageSelectedOverlay = 2131427574;
    public static final int gridColumnLayout = 2131427569;
    /**
     * gridMenu (2131427580) is a different constant from grid_menu (2131427654) further down. The
     * names differ only by the underscore and letter case.
     */
    public static final int gridMenu = 2131427580;
    public static final int gridMenuAddFile = 2131427585;
    public static final int gridMenuAddFileDivider = 2131427584;
    public static final int gridMenuAddFileImage = 2131427586;
    public static final int gridMenuAddFileText = 2131427587;
    public static final int gridMenuCreateCollectionOrCollaboration = 2131427593;
    public static final int gridMenuCreateCollectionOrCollaborationDivider = 2131427592;
    public static final int gridMenuCreateCollectionOrCollaborationImage = 2131427594;
    public static final int gridMenuCreateCollectionOrCollaborationText = 2131427595;
    public static final int gridMenuCreateFolder = 2131427589;
    public static final int gridMenuCreateFolderDivider = 2131427588;
    public static final int gridMenuCreateFolderImage = 2131427590;
    public static final int gridMenuCreateFolderText = 2131427591;
    public static final int gridMenuSelectFileImage = 2131427582;
    public static final int gridMenuSelectFileText = 2131427583;
    public static final int gridMenuSelectItem = 2131427581;
    public static final int gridMenuSortOptions = 2131427597;
    public static final int gridMenuSortOptionsDivider = 2131427596;
    public static final int gridMenuSortOptionsImage = 2131427598;
    public static final int gridMenuSortOptionsText = 2131427599;
    /**
     * grid_menu (2131427654) is distinct from gridMenu (2131427580) declared above; the similar
     * names do not share a value.
     */
    public static final int grid_menu = 2131427654;
    public static final int grid_progress = 2131427565;
    public static final int grid_seekbar = 2131427568;
    public static final int grid_status_icon_1 = 2131427576;
    public static final int grid_status_icon_2 = 2131427577;
    public static final int grid_status_icon_3 = 2131427578;
    public static final int grid_status_icon_4 = 2131427579;
    public static final int helpOverlayActionArrow = 2131427615;
    public static final int helpOverlayActionLabel = 2131427617;
    public static final int helpOverlayAddArrow = 2131427614;
    public static final int helpOverlayAddLabel = 2131427616;
    public static final int helpOverlayBottomSpacer = 2131427619;
    public static final int helpOverlayDoneButton = 2131427618;
    public static final int helpOverlayMain = 2131427609;
    public static final int helpOverlaySidebarArrow = 2131427612;
    public static final int helpOverlaySidebarLabel = 2131427613;
    public static final int helpProductNameSpace = 2131427611;
    public static final int helpSideBarButton = 2131427610;
    public static final int homeAsUp = 2131427337;
    public static final int hybrid = 2131427332;
    public static final int iapProductDescription = 2131427623;
    public static final int iapProductLayout = 2131427621;
    public static final int iapProductPrice = 2131427624;
    public static final int iapProductTitle = 2131427622;
    public static final int iapUpButton = 2131427620;
    public static final int iconContainer = 2131427483;
    public static final int iconView = 2131427484;
    public static final int idpQueryProgressBar = 2131427627;
    public static final int idploginProgressBar = 2131427626;
    public static final int idplogin_login_options_layout = 2131427625;
    public static final int ifRoom = 2131427342;
    public static final int imageView1 = 2131427444;
    public static final int image_button_add_stream = 2131427721;
    public static final int image_button_clear_search_text = 2131427723;
    public static final int item_link_image_account = 2131427739;
    public static final int item_link_image_help = 2131427733;
    public static final int jsPromptEditText = 2131427629;
    public static final int jsPromptMessage = 2131427628;
    public static final int layout_path = 2131427697;
    public static final int layout_storage_info_details = 2131427701;
    public static final int learnmore = 2131427640;
    public static final int left = 2131427357;
    public static final int left_drawer = 2131427656;
    public static final int license = 2131427632;
    public static final int licenseUpButton = 2131427630;
    public static final int list = 2131427504;
    public static final int listMode = 2131427333;
    public static final int liveText = 2131427445;
    public static final int loadingView = 2131427486;
    public static final int logRecordDialogText = 2131427633;
    public static final int loginButtonLogin = 2131427636;
    public static final int loginInfoAbout = 2131427397;
    public static final int loginInfoAboutTitle = 2131427396;
    public static final int loginInfoTitle = 2131427638;
    public static final int logininfo = 2131427639;
    public static final int mainMoreActionsButton = 2131427417;
    public static final int mainOfflineButton = 2131427414;
    public static final int mainProductNameImage = 2131427648;
    public static final int mainShareButton = 2131427415;
    public static final int mainSideBarButton = 2131427647;
    public static final int mainStarButton = 2131427416;
    public static final int mainTitleLayout = 2131427646;
    public static final int mainTopLayout = 2131427645;
    public static final int mainViewPathControl = 2131427650;
    public static final int main_collapse_all = 2131427776;
    public static final int main_progress = 2131427644;
    public static final int media_route_button = 2131427453;
    public static final int media_route_control_frame = 2131427674;
    public static final int media_route_disconnect_button = 2131427675;
    public static final int media_route_list = 2131427671;
    public static final int media_route_menu_item = 2131427774;
    public static final int media_route_volume_layout = 2131427672;
    public static final int media_route_volume_slider = 2131427673;
    public static final int messagesBackupStatusIcon = 2131427660;
    public static final int messagesDeviceImage = 2131427667;
    public static final int messagesDeviceLayout = 2131427666;
    public static final int messagesDeviceName = 2131427668;
    public static final int messagesDeviceStatus = 2131427669;
    public static final int messagesDevicesLayout = 2131427663;
    public static final int messagesNotBackedupInfo = 2131427659;
    public static final int messagesNotificationText = 2131427665;
    public static final int messagesOtherDevicesTitle = 2131427661;
    public static final int messagesOwnDevice = 2131427658;
    public static final int messagesProgressBar = 2131427664;
    public static final int messagesScrollView = 2131427657;
    public static final int messagesTitleDivider = 2131427662;
    public static final int middle = 2131427349;
    public static final int networkSettingsRoamingCheckbox = 2131427677;
    public static final int networkSettingsUpButton = 2131427676;
    public static final int networkSettingsWifiCheckbox = 2131427678;
    public static final int never = 2131427341;
    public static final int none = 2131427328;
    public static final int normal = 2131427329;
    public static final int notif_header = 2131427680;
    public static final int notif_image = 2131427679;
    public static final int notif_progress_bar = 2131427683;
    public static final int notif_progress_bar_layout = 2131427682;
    public static final int notif_text = 2131427681;
    public static final int notif_time = 2131427684;
    public static final int offlineButton = 2131427519;
    public static final int offline_toast_icon = 2131427691;
    public static final int offline_toast_root = 2131427690;
    public static final int offline_toast_text = 2131427692;
    public static final int operatorProgressBar = 2131427694;
    public static final int operator_menu_button = 2131427695;
    public static final int operator_menu_list = 2131427696;
    public static final int operator_webview = 2131427693;
    public static final int pageView = 2131427441;
    public static final int passwordLogin = 2131427635;
    public static final int playPauseView = 2131427485;
    public static final int playedItemImage = 2131427442;
    public static final int poweredByLogo = 2131427699;
    public static final int privacypolicylink = 2131427409;
    public static final int privacypolicytext = 2131427512;
    public static final int progress = 2131427509;
    public static final int progressBar1 = 2131427451;
    public static final int progresslayout = 2131427508;
    public static final int progresstext = 2131427510;
    public static final int proxy_flow_button = 2131427700;
    public static final int radio = 2131427380;
    public static final int registerButton = 2131427641;
    public static final int removeView = 2131427492;
    public static final int retry_description = 2131427717;
    public static final int retry_first_button = 2131427718;
    public static final int retry_second_button = 2131427719;
    public static final int retry_title = 2131427716;
    public static final int right = 2131427358;
    public static final int routerDialogIcon = 2131427491;
    public static final int satellite = 2131427330;
    public static final int searchButtonMain = 2131427652;
    public static final int searchEditText = 2131427530;
    public static final int search_badge = 2131427383;
    public static final int search_bar = 2131427382;
    public static final int search_field = 2131427722;
    public static final int seekBar1 = 2131427448;
    public static final int seekbar_layout = 2131427567;
    public static final int selectionDialogCheckBox = 2131427456;
    public static final int selectionDialogLayout = 2131427454;
    public static final int selectionDialogText = 2131427455;
    public static final int settingsAboutApp = 2131427730;
    public static final int settingsAboutTitle = 2131427729;
    public static final int settingsAccount = 2131427736;
    public static final int settingsAccountText = 2131427738;
    public static final int settingsAccountTitle = 2131427735;
    public static final int settingsAutoUploadDestDirText = 2131427429;
    public static final int settingsAutoUploadDestDirTitle = 2131427428;
    public static final int settingsAutoUploadDirText = 2131427432;
    public static final int settingsBackup = 2131427725;
    public static final int settingsContactAutoSyncCheckbox = 2131427437;
    public static final int settingsContactText = 2131427438;
    public static final int settingsHelp = 2131427731;
    public static final int settingsHelpText = 2131427732;
    public static final int settingsLogout = 2131427741;
    public static final int settingsNetwork = 2131427726;
    public static final int settingsPhotoFilesText = 2131427434;
    public static final int settingsPhotosAutoSyncCheckbox = 2131427433;
    public static final int settingsRefresh = 2131427742;
    public static final int settingsShowTips = 2131427734;
    public static final int settingsSmsAutoSyncCheckbox = 2131427439;
    public static final int settingsSmsText = 2131427440;
    public static final int settingsTracking = 2131427727;
    public static final int settingsTrackingText = 2131427728;
    public static final int settingsUpButton = 2131427724;
    public static final int settingsVideoFilesText = 2131427436;
    public static final int settingsVideosAutoSyncCheckbox = 2131427435;
    public static final int shareListDialogIcon = 2131427744;
    public static final int shareListDialogLayout = 2131427743;
    public static final int shareListDialogName = 2131427745;
    public static final int sharedButton = 2131427518;
    public static final int showCustom = 2131427339;
    public static final int showHome = 2131427336;
    public static final int showTitle = 2131427338;
    public static final int side_drawer_item_checked_image = 2131427751;
    public static final int side_drawer_item_child_spacer = 2131427747;
    public static final int side_drawer_item_detail_text = 2131427753;
    public static final int side_drawer_item_expand_image = 2131427752;
    public static final int side_drawer_item_image = 2131427748;
    public static final int side_drawer_item_link_image = 2131427750;
    public static final int side_drawer_item_title = 2131427749;
    public static final int side_drawer_title_image = 2131427754;
    public static final int sortAscendingButton = 2131427757;
    public static final int sortByCollectionOrderOption = 2131427763;
    public static final int sortByDateCreatedOption = 2131427760;
    public static final int sortByDateModifiedOption = 2131427761;
    public static final int sortByFileNameOption = 2131427759;
    public static final int sortByFileSizeOption = 2131427762;
    public static final int sortByRadioGroup = 2131427758;
    public static final int sortDescendingButton = 2131427756;
    public static final int sortDoneButton = 2131427764;
    public static final int sortOptionsTitle = 2131427755;
    public static final int starredButton = 2131427517;
    public static final int startText = 2131427446;
    public static final int status_clickable_layout = 2131427766;
    public static final int status_cloud_layout = 2131427765;
    public static final int status_cloud_view_grid = 2131427655;
    public static final int status_icon = 2131427767;
    public static final int status_text = 2131427688;
    public static final int status_text_flipper = 2131427768;
    public static final int status_title = 2131427687;
    public static final int status_triangle = 2131427689;
    public static final int status_zoom_in = 2131427770;
    public static final int status_zoom_out = 2131427769;
    public static final int stickyGrid = 2131427608;
    public static final int sticky_header_count = 2131427603;
    public static final int sticky_header_expand_image = 2131427601;
    public static final int sticky_header_layout = 2131427600;
    public static final int sticky_header_name = 2131427602;
    public static final int stream_layout = 2131427474;
    public static final int stream_show_all = 2131427477;
    public static final int stream_table = 2131427478;
    public static final int stream_title = 2131427476;
    public static final int stream_title_layout = 2131427475;
    public static final int streams_layout = 2131427480;
    public static final int streams_scrollview = 2131427479;
    public static final int subTitleView = 2131427489;
    public static final int subcriptionStatusMessage = 2131427771;
    public static final int tabMode = 2131427334;
    public static final int tableRow1 = 2131427702;
    public static final int tableRow2 = 2131427705;
    public static final int tableRow3 = 2131427708;
    public static final int tableRow4 = 2131427712;
    /**
     * tableRowDivider (2131427711) falls numerically between tableRow3 (2131427708) and tableRow4
     * (2131427712), even though its name sorts after all four rows.
     */
    public static final int tableRowDivider = 2131427711;
    public static final int terrain = 2131427331;
    public static final int text = 2131427495;
    public static final int textContainer = 2131427487;
    public static final int textView1 = 2131427449;
    public static final int textView2 = 2131427450;
    public static final int text_category_count = 2131427607;
    public static final int text_category_name = 2131427606;
    public static final int text_view_notification_text = 2131427566;
    public static final int texts = 2131427452;
    public static final int textview_free = 2131427714;
    public static final int textview_in_trash = 2131427710;
    public static final int textview_label_free = 2131427713;
    public static final int textview_label_in_trash = 2131427709;
    public static final int textview_label_total = 2131427703;
    public static final int textview_label_used = 2131427706;
    public static final int textview_total = 2131427704;
    public static final int textview_used = 2131427707;
    public static final int titleView = 2131427488;
    public static final int toEditText = 2131427494;
    public static final int trackingSettingsEnableCheckbox = 2131427773;
    public static final int trackingSettingsUpButton = 2131427772;
    public static final int trashedButton = 2131427520;
    /**
     * upButton is a constant, 2131427393, inlined into readers. up is a blank final that the
     * static block sets to 2131427366 and that is read at run time. The names are alike, but the
     * values and compile-time behaviour differ.
     */
    public static final int upButton = 2131427393;
    public static final int useLogo = 2131427335;
    public static final int view_licenses = 2131427411;
    public static final int view_path = 2131427698;
    public static final int view_search_bar = 2131427651;
    public static final int view_search_filter = 2131427720;
    public static final int withText = 2131427344;

    /**
     * Runs once, when the class is first initialized, for example on the first read of action_bar
     * from another class. It gives each blank final above its value. No assignment here reads
     * another field, so their order does not change any result. Each blank final must appear
     * exactly once; a missing or repeated assignment is a compile error.
     */
    static
    {
        // After this runs, R$id.action_bar reads 2131427361. A class compiled against this one
        // still loads that value at run time rather than holding its own copy, unlike the fields
        // declared with initializers.
        action_bar = 2131427361;
        action_bar_activity_content = 2131427352;
        action_bar_container = 2131427360;
        action_bar_overlay_layout = 2131427364;
        action_bar_root = 2131427359;
        action_bar_subtitle = 2131427368;
        action_bar_title = 2131427367;
        action_context_bar = 2131427362;
        action_menu_presenter = 2131427354;
        action_mode_close_button = 2131427369;
        activity_chooser_view_content = 2131427370;
        default_activity_button = 2131427373;
        edit_query = 2131427381;
        expand_activities_button = 2131427371;
        // home, at 2131427351, is the lowest of the 34 values assigned in this block;
        // search_voice_btn, at 2131427392, is the highest.
        home = 2131427351;
        icon = 2131427375;
        image = 2131427372;
        list_item = 2131427374;
        progress_circular = 2131427355;
        progress_horizontal = 2131427356;
        search_button = 2131427384;
        search_close_btn = 2131427389;
        search_edit_frame = 2131427385;
        search_go_btn = 2131427391;
        search_mag_icon = 2131427386;
        search_plate = 2131427387;
        search_src_text = 2131427388;
        search_voice_btn = 2131427392;
        shortcut = 2131427379;
        split_action_bar = 2131427363;
        submit_area = 2131427390;
        // This title is its own field, separate from titleView (2131427488) and from
        // action_bar_title (2131427367). Each is read independently.
        title = 2131427376;
        top_action_bar = 2131427365;
        // up is the last blank final assigned. Any field added above without an initializer also
        // needs an assignment in this block, or the compiler rejects the class.
        up = 2131427366;
    }
}

/*
 * Holds named int constants and declares no methods or constructors. Fields are ordered by name in
 * character-code order, and their values rise in the same order, with gaps. Most are assigned
 * where they are declared, which makes them compile-time constants; the md_ fields without an
 * initializer get their values in the static block and are not.
 */
package unnamed;

public final class IdResources {
    /**
     * An initialized static final int is a constant expression, so the compiler copies its value
     * into each class that names it; changing the number without recompiling those classes leaves
     * them using the old value.
     */
    public static final int action_bar = 2131296300;
    public static final int action_bar_activity_content = 2131296301;
    public static final int action_bar_container = 2131296302;
    public static final int action_bar_root = 2131296303;
    public static final int action_bar_spinner = 2131296304;
    public static final int action_bar_subtitle = 2131296305;
    public static final int action_bar_title = 2131296306;
    public static final int action_container = 2131296307;
    public static final int action_context_bar = 2131296308;
    public static final int action_divider = 2131296309;
    public static final int action_image = 2131296310;
    public static final int action_menu_divider = 2131296311;
    public static final int action_menu_presenter = 2131296312;
    public static final int action_mode_bar = 2131296313;
    public static final int action_mode_bar_stub = 2131296314;
    public static final int action_mode_close_button = 2131296315;
    /**
     * The value jumps from 2131296315 on the line above to 2131296320 here, so numbering is not
     * contiguous and no field can be computed by adding one to its neighbour.
     */
    public static final int action_text = 2131296320;
    public static final int actions = 2131296321;
    public static final int activity_chooser_view_content = 2131296322;
    public static final int add = 2131296323;
    public static final int alertTitle = 2131296327;
    public static final int async = 2131296333;
    public static final int blocking = 2131296342;
    public static final int bottom = 2131296343;
    public static final int buttonPanel = 2131296351;
    public static final int checkbox = 2131296363;
    public static final int chronometer = 2131296367;
    public static final int content = 2131296377;
    public static final int contentPanel = 2131296378;
    public static final int custom = 2131296381;
    public static final int customPanel = 2131296382;
    public static final int decor_content_parent = 2131296387;
    public static final int default_activity_button = 2131296388;
    public static final int edit_query = 2131296403;
    public static final int end = 2131296406;
    public static final int expand_activities_button = 2131296411;
    public static final int expanded_menu = 2131296414;
    public static final int forever = 2131296427;
    public static final int group_divider = 2131296432;
    public static final int home = 2131296445;
    public static final int icon = 2131296450;
    public static final int icon_group = 2131296452;
    public static final int image = 2131296462;
    public static final int info = 2131296465;
    public static final int italic = 2131296468;
    public static final int item_touch_helper_previous_elevation = 2131296469;
    public static final int left = 2131296473;
    public static final int line1 = 2131296476;
    public static final int line3 = 2131296477;
    /**
     * listMode precedes list_item because 'M' has a lower character code than '_', the same
     * ordering that places scrollIndicatorDown before scrollView.
     */
    public static final int listMode = 2131296480;
    public static final int list_item = 2131296481;
    public static final int literal = 2131296482;
    /**
     * Blank finals: with no initializer these are not constant expressions, so for example case
     * IdResources.md_button_layout is rejected in a switch while case IdResources.action_bar
     * compiles.
     */
    public static final int md_button_layout;
    public static final int md_button_negative;
    public static final int md_button_neutral;
    public static final int md_button_positive;
    public static final int md_checkbox_prompt;
    public static final int md_content_layout;
    public static final int md_control;
    public static final int md_icon_title;
    /**
     * Inline values continue the same rising sequence around the blank finals: md_icon_title gets
     * 2131296501 in the static block and this field follows with 2131296504.
     */
    public static final int md_recyclerview_content = 2131296504;
    public static final int md_root = 2131296505;
    public static final int md_scrollview_content = 2131296506;
    public static final int md_scrollview_frame_content = 2131296507;
    public static final int md_text_message = 2131296508;
    /**
     * The last three blank finals receive 2131296509 to 2131296511, one step at a time after
     * md_text_message at 2131296508.
     */
    public static final int md_text_title;
    public static final int md_title;
    public static final int md_title_layout;
    /**
     * 2131296512 follows md_title_layout's 2131296511, so the order holds across both ways of
     * assigning.
     */
    public static final int message = 2131296512;
    public static final int multiply = 2131296542;
    public static final int none = 2131296546;
    public static final int normal = 2131296547;
    public static final int notification_background = 2131296548;
    public static final int notification_main_column = 2131296549;
    public static final int notification_main_column_container = 2131296550;
    public static final int parentPanel = 2131296558;
    public static final int progress_circular = 2131296569;
    public static final int progress_horizontal = 2131296570;
    public static final int radio = 2131296573;
    public static final int right = 2131296586;
    public static final int right_icon = 2131296587;
    public static final int right_side = 2131296588;
    public static final int screen = 2131296594;
    public static final int scrollIndicatorDown = 2131296600;
    public static final int scrollIndicatorUp = 2131296601;
    public static final int scrollView = 2131296602;
    public static final int search_badge = 2131296606;
    public static final int search_bar = 2131296607;
    public static final int search_button = 2131296608;
    public static final int search_close_btn = 2131296609;
    public static final int search_edit_frame = 2131296610;
    public static final int search_go_btn = 2131296611;
    public static final int search_mag_icon = 2131296612;
    public static final int search_plate = 2131296613;
    public static final int search_src_text = 2131296614;
    public static final int search_voice_btn = 2131296615;
    public static final int select_dialog_listview = 2131296618;
    public static final int shortcut = 2131296625;
    public static final int spacer = 2131296638;
    public static final int split_action_bar = 2131296639;
    public static final int src_atop = 2131296642;
    public static final int src_in = 2131296643;
    public static final int src_over = 2131296644;
    public static final int start = 2131296646;
    public static final int submenuarrow = 2131296654;
    public static final int submit_area = 2131296655;
    public static final int tabMode = 2131296660;
    public static final int tag_transition_group = 2131296666;
    public static final int tag_unhandled_key_event_manager = 2131296667;
    public static final int tag_unhandled_key_listeners = 2131296668;
    /**
     * text2 sorts between text and textSpacerNoButtons since '2' has a lower character code than
     * 'S'.
     */
    public static final int text = 2131296673;
    public static final int text2 = 2131296674;
    public static final int textSpacerNoButtons = 2131296676;
    public static final int textSpacerNoTitle = 2131296677;
    public static final int time = 2131296685;
    public static final int title = 2131296688;
    public static final int titleDividerNoCustom = 2131296689;
    public static final int title_template = 2131296690;
    public static final int top = 2131296695;
    public static final int topPanel = 2131296697;
    public static final int uniform = 2131296709;
    public static final int up = 2131296711;
    public static final int upper = 2131296712;
    /**
     * Largest value, 2131296725, still below Integer.MAX_VALUE of 2147483647, so every value here
     * fits an int without overflow.
     */
    public static final int wrap_content = 2131296725;

    static {
        // Runs once when the class initializes; reading a blank final such as this one triggers
        // that initialization, whereas reads of the inline constants are replaced by their values
        // at compile time.
        md_button_layout = 2131296494;
        md_button_negative = 2131296495;
        md_button_neutral = 2131296496;
        md_button_positive = 2131296497;
        md_checkbox_prompt = 2131296498;
        md_content_layout = 2131296499;
        md_control = 2131296500;
        md_icon_title = 2131296501;
        // Each blank final must be assigned exactly once in this block, or the class fails to
        // compile.
        md_text_title = 2131296509;
        md_title = 2131296510;
        md_title_layout = 2131296511;
    }
}

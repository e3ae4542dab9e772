/*
 * Static aliases for view ids in the core module's enrollment layouts, so code in this package can
 * look views up by a short field name instead of importing the resource class.
 */
package enrollment2;

import net.quaritor.mobicontrol.core.R;

public final class ViewIds {
    // @formatter:off
    public static int viewButton      = R.id.text_button;
    /**
     * Field and resource names differ here: viewCheck maps to image_checked, viewImage to
     * image_logo and viewRoot to list_item. Search by resource name when tracing a view.
     */
    public static int viewCheck       = R.id.image_checked;
    public static int viewContainer   = R.id.container_main;
    public static int viewDialog      = R.id.layout_dialog;
    public static int viewDivider     = R.id.text_divider;
    public static int viewFooter      = R.id.text_footer;
    public static int viewHeader      = R.id.text_header;
    public static int viewHint        = R.id.text_hint;
    public static int viewIcon        = R.id.icon_item;
    public static int viewImage       = R.id.image_logo;
    public static int viewInput       = R.id.edit_input;
    public static int viewLabel       = R.id.text_label;
    public static int viewList        = R.id.list_enrollment;
    public static int viewMenu        = R.id.menu_enrollment;
    public static int viewPanel       = R.id.container_panel;
    public static int viewProgress    = R.id.image_progress;
    public static int viewRoot        = R.id.list_item;
    public static int viewSwitch      = R.id.text_switch;
    public static int viewTitle       = R.id.text_title;
    public static int viewToolbar     = R.id.toolbar_enrollment;
    // @formatter:on
}

/*
 * Copies resource ids from the library's R into static fields grouped as string, layout and id,
 * each field named as in R. The fields are not final, so any code may reassign one, and readers
 * get whatever value is current, not necessarily R's.
 */
package unnamed;

import com.sylatec.library.R;

/**
 * The crash screens' resources, forwarded from the app's R.
 */
public final class ResourceIds {

    /**
     * Text resources, each starting as the R.string id of the same name; the values are taken
     * once, when this nested class loads.
     */
    public static final class string {
        public static int cr_title = R.string.cr_title;
        public static int cr_upload_description = R.string.cr_upload_description;
        public static int cr_btn_upload = R.string.cr_btn_upload;
        public static int cr_btn_detail = R.string.cr_btn_detail;
        public static int cr_btn_cancel = R.string.cr_btn_cancel;
        public static int cr_upload_ok = R.string.cr_upload_ok;
        public static int cr_upload_error = R.string.cr_upload_error;
        public static int cr_btn_start = R.string.cr_btn_start;
        public static int cr_btn_nostart = R.string.cr_btn_nostart;
        public static int cr_upload_progress = R.string.cr_upload_progress;
        public static int crash_button_hide = R.string.crash_button_hide;
        public static int cr_first_title = R.string.cr_first_title;
        public static int cr_first_content = R.string.cr_first_content;
    }

    /**
     * The only layout forwarded here.
     */
    public static final class layout {
        public static int layout_fragment_privacy = R.layout.layout_fragment_privacy;
    }

    /**
     * Two view ids, forwarded in the same way as the strings.
     */
    public static final class id {
        public static int cr_text_view_title = R.id.cr_text_view_title;
        public static int cr_text_view_content = R.id.cr_text_view_content;
    }
}

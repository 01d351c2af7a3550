/*
 * Shows a long Android toast of a colored notice, built from four HTML font spans and rendered by
 * Html.fromHtml, then builds plain copies of the same notice.
 */
package www.huluxia;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class ToastNotifier {
	public static void huluxia(Context cont) {

		String text_font_1 = "<font color='#00db00'>" + "青柳原创，风里雨里晨星等你，欢迎加入晨星团队交流群，群聊号码：123456789 ps：加群带备注" + "</font>";
		// These spans wrap empty text, so only the first span adds visible characters.
		String text_font_2 = "<font color='#'>" + "" + "</font>";
		String text_font_3 = "<font color='#'>" + "" + "</font>";
		String text_font_4 = "<font color='#'>" + "" + "</font>";
		Toast.makeText(cont, Html.fromHtml(text_font_1 + text_font_2 + text_font_3 + text_font_4), Toast.LENGTH_LONG).show();
		
		String notice = "青柳原创，风里雨里晨星等你，欢迎加入晨星团队交流群，群聊号码：123456789 ps：加群带备注";

		// Appending an empty string leaves each copy equal to notice.
		String noticeFirst = notice + "";
		String noticeSecond = noticeFirst + "";
		String noticeThird = noticeSecond + "";

	}
}

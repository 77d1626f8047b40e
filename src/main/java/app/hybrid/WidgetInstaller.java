/*
 * Unpacks the widget.zip asset with ZipExtractor into the parent of the release widget path. It
 * returns true only when extraction reaches the last entry. A missing asset throws from open and,
 * like any other I/O error, yields false.
 */
package app.hybrid;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WidgetInstaller {
	public static boolean installFromAssets(Context context) {
		boolean isSuccess = false;
		try {
			String fileName = "widget.zip";
			// The trailing separator matters because ZipExtractor joins the directory and each
			// entry name by plain string concatenation.
			String wgtDir = MDFileUtil.getRealseWidgetPath(context).getParentFile() + File.separator;
			InputStream is = context.getAssets().open(fileName);
			if (is == null) {
				Logger.log(fileName + "不存在");
			} else {
				StreamExtractor extractor = new ZipExtractor();
				isSuccess = extractor.extract(is, wgtDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	
}

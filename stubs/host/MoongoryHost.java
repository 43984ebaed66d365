// Stand-in for the device that hosts the app: Robolectric plays the phone. prepare() starts the
// server replacement, makes the device's /sdcard where it is missing and lets the phone's media
// player take any sound. start() launches Moongory as the launcher does, waits for the home screen
// to load and prints what it shows (README: the start command).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.moongory_android.Moongory;
import com.dravelor.moongory_android.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.MoongoryServer;

@RunWith(RobolectricTestRunner.class)
public class MoongoryHost {

	public static void prepare() throws Exception {
		MoongoryServer.start();
		new File("/sdcard").mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Runs the main thread's due work until the condition holds; false after 20 s. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void start() throws Exception {
		prepare();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Moongory home = Robolectric.buildActivity(Moongory.class, launch).setup().get();
		TextView themeTitle = home.findViewById(R.id.theme_title);
		System.out.println(waitFor(() -> themeTitle.getText().length() > 0) ? "Moongory home screen:" : "Moongory home screen did not load:");
		print(home.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			System.out.println(indent + id + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView && id.length() > 0) {
			boolean set = ((ImageView) view).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != null;
			System.out.println(indent + id + ": " + (set ? "image set" : "no image"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}

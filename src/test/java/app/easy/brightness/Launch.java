/*
 * Renders the launcher screen for a person to look at: nothing is asserted, so the test fails only
 * if launching, drawing or writing the picture throws. start() writes the system settings,
 * resolves and launches the activity, and idles the looper. print then walks the view tree, and
 * the decor view is drawn into a bitmap.
 */
package app.easy.brightness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, with Robolectric as its host: opens the activity of the
 * manifest's MAIN/LAUNCHER entry on a phone whose brightness is 128 and set by hand, gives it
 * window focus, prints what the screen shows and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolved from the intent rather than named, so it follows whatever activity the manifest
		// marks as launcher.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch)
				.setup().windowFocusChanged(true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View screen = controller.get().getWindow().getDecorView();
		print(screen);

		// Uses the decor view's laid-out size; the class's NATIVE graphics mode makes the draw
		// produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory; if target does not exist the stream
		// cannot open and the test fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private static void print(View view) {
		// CompoundButton is tested before TextView because it is a subclass and would otherwise
		// print without its box; views of other kinds print nothing.
		if (view instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) view;
			System.out.println((button.isChecked() ? "[x] " : "[ ] ") + button.getText());
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

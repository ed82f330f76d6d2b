package com.valvalio.appclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.sylaza.wademobile.tools.MobileConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): serves the data folder named by -Dbackend.data through the backend
 * stand-in, launches the manifest's launcher activity as Android would, follows the screens it starts until
 * it settles, prints the texts on the screen it reaches and writes target/start.png. Not named *Test, so the
 * plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File data = new File(System.getProperty("backend.data", "example")).getAbsoluteFile();
		System.setProperty(BackendServer.FOLDER, data.getPath());
		BackendServer.start(Integer.parseInt(MobileConfig.getInstance().getAppWebPort()));

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		for (int i = 0; intent != null && intent.getComponent() != null && i < 10; i++) {
			Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(next, intent).setup().get();
			settle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		System.out.println("== Screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog on top");
			root = dialog.getWindow().getDecorView();
		}
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Picture: " + png.getAbsolutePath());
	}

	/** Lets the app's threads answer and the main looper run what they post, for about two seconds. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

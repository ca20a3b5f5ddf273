package it.bratanix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import it.bratanix.client.twister.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in, launches MainActivity, waits for
 * the main menu, prints the texts on the screen and writes target/screen.png. Surefire runs it
 * only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun app = new AppRun().startBackend().launch();
		// Makes sure no dialog covers the screen before it is drawn.
		AppRun.waitFor(() -> !AppRun.dialog().isShowing());
		View screen = app.activity.getWindow().getDecorView();
		// a drawing outside the window's own frames never ends the splash's slide-out animation
		((ViewGroup) app.view(R.id.fragment_container)).clearDisappearingChildren();
		// Measures and lays out again at the window's own size so the drawing shows the current
		// layout.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		System.out.println("Screen texts: " + AppRun.texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; target must exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// The quality value of 100 has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
		// Also stops the backend.
		app.finish();
	}
}

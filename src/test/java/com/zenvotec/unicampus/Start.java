package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (README): the stand-in school server, then the launcher activity, as the
 * device's launcher would start it, in Robolectric; the screen it shows is saved as
 * target/start.png. Run it with: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends StandInTest
{
	@Test
	public void launch() throws Exception
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WalkThrough.class.getName(), launcher.getComponent().getClassName());
		Activity first = Robolectric.buildActivity(WalkThrough.class, launcher).setup().visible().get();
		View screen = first.getWindow().getDecorView();
		assertFalse(first.isFinishing());
		assertTrue(screen.isShown());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] " + launcher.getComponent().getClassName() + " is showing; screenshot: " + file.getAbsolutePath());
	}
}

/*
 * Drives the StudentPhotoUploading screen under Robolectric against the in-JVM stub server, with a
 * teacher or admin signed in through the settings ToolsTest writes. Each test opens the screen
 * with a MODULE extra, picks class, section and student from the drop-downs, and checks the
 * profile rows or what the server stored. A photo reaches the screen either from the Gallery
 * provider below, through onActivityResult, or as the camera intent's result bitmap; each upload
 * is confirmed by the toast and by the student_photos table. After every pick, settle() waits for
 * the progress dialog to close so the next picker's list is filled before it is used.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * StudentPhotoUploading from the Dashboard tile: class, section and student pickers, the
 * student's profile, and a gallery image uploaded as the student's photo.
 */
public class StudentPhotoUploadingTest extends ToolsTest
{
	/** The gallery: one JPEG the test writes, under the name the test gives it. */
	public static class Gallery extends ContentProvider
	{
		/**
		 * Static so the test can set them before Robolectric creates the provider; they must be
		 * set before the screen queries or opens the uri, or query fails on a null file.
		 */
		static File s_file;
		static String s_strName;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// One row, whatever the uri, projection or selection: the name and byte size a caller
			// reads through OpenableColumns.
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
			cursor.addRow(new Object[] { s_strName, s_file.length() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode)
		{
			try
			{
				// Read-only; an open failure is rethrown unchecked because openFile's signature
				// here declares no checked exception.
				return ParcelFileDescriptor.open(s_file, ParcelFileDescriptor.MODE_READ_ONLY);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getType(Uri uri)
		{
			// Every uri is reported as a JPEG.
			return "image/jpeg";
		}

		/**
		 * Insert, delete and update change nothing: the gallery only serves its one file.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teacherUploadsAPhotoThatTheProfileThenShows() throws Exception
	{
		signInAsTeacher();
		StudentPhotoUploading screen = open(6);
		AutoCompleteTextView classes = screen.findViewById(R.id.actv_class);
		// A teacher sees only the classes in TeachingClassNames, here just one.
		assertEquals(List.of("Class V"), items(classes));
		pickStudent(screen, "Ravi Kumar");
		// Only the first four rows are compared; the profile may have more.
		assertEquals(List.of("Name| Ravi Kumar", "Admission No|ADM1001", "Class Name| Class V", "Section| A"), profile(screen).subList(0, 4));

		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// A 40 by 30 JPEG; its width of 40 is what the last step looks for in the image view.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Gallery.s_file = jpeg;
		Gallery.s_strName = "IMG_0001.JPG";
		// Registers Gallery under the authority test.gallery, so the content uri below resolves to
		// it.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		// Hands the result straight to the screen as if the gallery had returned this uri, without
		// starting a picker.
		screen.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/1")));
		waitFor(() -> "Uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The server keys the stored photo URL by the student's user id.
		assertEquals("https://school.example/images/photo_S1001.jpg", m_server.table("student_photos").first("UserID", "S1001").get("PhotoUrl"));

		// Another student, who has no photo, shows the default picture, not Ravi's; Ravi again
		// shows the uploaded one (40 wide).
		ImageView photo = screen.findViewById(R.id.imageView1);
		pick(screen.findViewById(R.id.actv_name), "Divya Singh");
		settle();
		// A student with no photo must show a bitmap as wide as the default drawable's.
		assertEquals(((BitmapDrawable) screen.getDrawable(R.drawable.def_image)).getBitmap().getWidth(), width(photo));
		pick(screen.findViewById(R.id.actv_name), "Ravi Kumar");
		settle();
		// Polls rather than asserting once, so the uploaded picture has time to reach the view.
		waitFor(() -> width(photo) == 40);
	}

	/** The upload chooser's camera: the photo taken is uploaded as the picked student's. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsUploaded()
	{
		signInAsTeacher();
		StudentPhotoUploading screen = open(6);
		pickStudent(screen, "Divya Singh");
		// Tapping the photo shows a chooser dialog whose camera row starts the capture intent.
		screen.findViewById(R.id.imageView1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The "data" extra carries the bitmap, the key ACTION_IMAGE_CAPTURE uses for its thumbnail
		// result.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "Uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("https://school.example/images/photo_S1004.jpg", m_server.table("student_photos").first("UserID", "S1004").get("PhotoUrl"));
	}

	@Test
	public void adminPicksFromEveryClass()
	{
		signInAsAdmin();
		// MODULE 1, matching the module signInAsAdmin writes.
		StudentPhotoUploading screen = open(1);
		AutoCompleteTextView classes = screen.findViewById(R.id.actv_class);
		// With empty teaching settings, the admin gets every class the school has, in this order.
		assertEquals(List.of("Class V", "Class VI", "Class X"), items(classes));
		pick(classes, "Class VI");
		settle();
		pick(screen.findViewById(R.id.actv_section), "A");
		settle();
		pick(screen.findViewById(R.id.actv_name), "Arjun Rao");
		settle();
		// The class name is expected with this casing, as the screen shows it.
		assertEquals(List.of("Name| Arjun Rao", "Admission No|ADM1003", "Class Name| Class Vi"), profile(screen).subList(0, 3));
	}

	/** Width of the picture the image view shows. */
	static int width(ImageView view)
	{
		Drawable drawable = view.getDrawable();
		// Returns -1 when the view has no drawable or one that is not a bitmap.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	StudentPhotoUploading open(int nModule)
	{
		// setup() runs create, start and resume; settle() then waits for the first load to finish.
		StudentPhotoUploading screen = Robolectric.buildActivity(StudentPhotoUploading.class, new Intent().putExtra("MODULE", nModule)).setup().get();
		settle();
		return screen;
	}

	/** Picks Class V, section A and the student by name. */
	static void pickStudent(StudentPhotoUploading screen, String strName)
	{
		// Each list is filled from the previous pick, so each pick waits for its requests before
		// the next.
		pick(screen.findViewById(R.id.actv_class), "Class V");
		settle();
		pick(screen.findViewById(R.id.actv_section), "A");
		settle();
		pick(screen.findViewById(R.id.actv_name), strName);
		settle();
	}

	static List<String> items(AutoCompleteTextView picker)
	{
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = picker.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// String.valueOf gives the text each adapter item shows, in adapter order.
			items.add(String.valueOf(adapter.getItem(i)));
		}
		return items;
	}

	/** The profile rows as "Key|Value". */
	static List<String> profile(StudentPhotoUploading screen)
	{
		ListView list = screen.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// A null convertView makes the adapter inflate a fresh row for each index.
			android.view.View row = list.getAdapter().getView(i, null, list);
			// Key and value are joined by "|" with no spaces; any space in the expected values
			// comes from the value text itself.
			rows.add(((TextView) row.findViewById(R.id.tv_key)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_value)).getText());
		}
		return rows;
	}
}

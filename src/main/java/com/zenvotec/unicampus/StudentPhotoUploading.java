/*
 * Lets a staff user choose a class, then a section, then a student from three server-filled
 * drop-downs, shows that student's profile and photo, and replaces the photo with a camera shot or
 * a gallery image. Each drop-down pick builds a request array of task id, URL and a
 * HashMap.toString() payload, and hands it to setupTask. onTaskComplete then parses the reply by
 * case number: 25 fills classes, 26 fills sections, 33 fills students and 3 fills the profile.
 * Photo picks pass through onActivityResult into m_filepath and m_filename, which the background
 * upload reads. The upload sends the current student's UserID from m_hshSectionMap, so it relies
 * on a student having been picked first.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.SingleLogin.MyProgressDialog;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that results of requests started through AsyncTaskManager
 * come back to onTaskComplete, where the case number of the last task set up selects the parser.
 */
public class StudentPhotoUploading extends Activity implements
		ITaskCompleteListener
{
	/**
	 * Request codes checked in onActivityResult to tell a camera result from a gallery result.
	 */
	private static final int CAMERA_REQUEST = 200; //camera photo direction
	private static final int SELECT_PICTURE = 100;//for gallery
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	/**
	 * Read from app settings in onCreate; partner and academic year ids go into every class,
	 * section, student and profile request.
	 */
	String m_strPartnerID = "", m_strUserName = "", m_strAcademicYearID = "";
	LinearLayout ll_profile;
	AutoCompleteTextView m_autoClass, m_autoSection, m_autoName;
	/**
	 * The item lists back the drop-down adapters directly. m_lstProfile holds "Label|Value"
	 * strings that ListAdapter splits. class_list and sections_list hold the teacher's own ids and
	 * filter replies only when nModule is 6.
	 */
	List<String> m_lstClassItems, m_lstSectionItems, m_lstNames, m_lstProfile,class_list, sections_list;
	/**
	 * Map each shown name to the full row of server fields, so a pick in a drop-down can be turned
	 * back into ids; rows with the same name replace each other.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems,m_lstSectionAllItems, m_lstNameAllItems;
	AsyncTaskManager mAsyncTaskManager = null;
	AlertClass m_alert;
	ListAdapter m_adapter;
	ListView m_listView;
	CircleImageView m_iv_PhotoImg;
	/**
	 * m_hshSectionMap first holds the chosen section's row, then the chosen student's row once a
	 * name is picked; UploadImage reads "UserID" from it.
	 */
	HashMap<String, String> m_hshMap, m_hshNames, m_hshSectionMap;
	/* User Session Variable */
	String strClassname = "", strClassID = "", strName = "",strSectionName = "";
	KYCTask m_task;
	/**
	 * Set from the profile reply's PhotoPath in case 3 and read by LoadImage.
	 */
	String m_strImageUrl = "";
	HashMap<String, String> m_hshClassMap = null;
	/**
	 * Written on the UI thread in onActivityResult before the upload task starts, then read by
	 * that task's background thread.
	 */
	String m_filepath = "", m_filename = "";
	/**
	 * Module number from settings: 6 limits classes and sections to the teacher's lists, and 11
	 * drops the admission, class and section rows from the profile.
	 */
	int nModule;

	// onCreate method
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.studentphotoupload);
		m_appSettings = new AppSettings(StudentPhotoUploading.this);
		m_alert = new AlertClass(StudentPhotoUploading.this);

		mAsyncTaskManager = new AsyncTaskManager(this,
				StudentPhotoUploading.this);
		// Gives the manager the object kept from before a configuration change; on a fresh launch
		// this is null.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		((ImageView) findViewById(R.id.menu)).setVisibility(View.GONE);

		((TextView) findViewById(R.id.title)).setText("Photo Upload");

		System.out.println("ABCD_StudentPUpload :"+m_appSettings.getAppSetting("TeachingClassNames"));

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		/* get UserDetails */
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		nModule = m_appSettings.getModule("MODULE");

		m_lstClassItems = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstNames = new ArrayList<String>();
		m_lstProfile = new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstNameAllItems = new HashMap<String, HashMap<String, String>>();

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.actv_class);
		// TYPE_NULL keeps the soft keyboard from opening, so these fields act only as drop-downs
		// opened by the touch listeners set later.
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.actv_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoName = (AutoCompleteTextView) findViewById(R.id.actv_name);
		m_autoName.setInputType(InputType.TYPE_NULL);

		m_listView = (ListView) findViewById(R.id.listView1);

		m_iv_PhotoImg = (CircleImageView) findViewById(R.id.imageView1);

		ll_profile = (LinearLayout) findViewById(R.id.ll_profile);

		//photo image view 1
		m_iv_PhotoImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				show_UploadChooser();
			}
		});

		//teacher sections
		sections_list = new ArrayList<String>(Arrays.asList(m_appSettings.getAppSetting("teachingsections").split(",")));
		Log.d("spamTest5_Sections", String.valueOf(sections_list));

		//teacher classes
		class_list = new ArrayList<String>(Arrays.asList(m_appSettings.getAppSetting("TeachingClassIds").split(",")));
		Log.d("spamTest6_Class", String.valueOf(class_list));

		// Only the class request is sent here; section and student lists load later from drop-down
		// picks. Without a network the drop-downs stay empty.
		if (NetWorkStatus.getNetWorkStatus())
		{
			GetClasses(m_strPartnerID);
		} else
			m_alert.ShowToast(getString(R.string.netwrk_alert));

	}

	// activity result for gallery and camera
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks return no OK result and are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				//variables
				String path,ret;
				Uri selectedImage = data.getData();

				try {
					Bitmap bm = MediaStore.Images.Media.getBitmap(
							getContentResolver(), selectedImage);
					m_iv_PhotoImg.setImageBitmap(bm);

					// On API 29 and up the picked content is copied into files/userfiles and that
					// copy's path is used; older versions resolve the URI to a path with
					// getRealPath.
					if(Build.VERSION.SDK_INT >= 29) {
						path = copyFileToInternalStorage(this, data.getData(), "userfiles");
					}else{
						path = getRealPath(this, data.getData());
					}

					// getRealPath can return null, or the literal "Media file". A null path is
					// reported and nothing is uploaded.
					if (path == null) {
						ShowToast("Unable to read the selected image");
						return;
					}
					ret = path;
					ret.toLowerCase();
					File output = new File(ret);
					m_filepath = output.getAbsolutePath();
					// The name is the part after the last "/", e.g. ".../userfiles/IMG_1.jpg"
					// gives "IMG_1.jpg"; the upload later reads the extension from this name.
					String[] separated = m_filepath.split("/");
					m_filename = separated[separated.length-1];
					// "0" reaches UploadImage as its last parameter.
					AsynctaskforFileupload("0");
				} catch (IOException e){
					e.printStackTrace();
				}
			}else if (requestCode == CAMERA_REQUEST) {
				Log.d("CameraDemo","Pic saved");
				// The camera intent passes no output location, so the thumbnail in the "data"
				// extra is shown, kept as a JPEG in app storage and uploaded like a gallery pick.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				data.getData();
				Log.d("CameraDemo","Pic saved_2=="+data);
				m_iv_PhotoImg.setImageBitmap(bitmap);
				try {
					// Each camera shot overwrites the same files/camera.jpg at JPEG quality 100,
					// so its name always passes the upload's ".jpg" check.
					File output = new File(getFilesDir(), "camera.jpg");
					FileOutputStream stream = new FileOutputStream(output);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.close();
					m_filepath = output.getAbsolutePath();
					m_filename = output.getName();
					AsynctaskforFileupload("0");
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Queries the provider's display name, copies the stream into the app files directory (or a
	 * subfolder of it) in 1 KB chunks, and returns the target path. An existing file with that
	 * name is overwritten. A copy error is only logged, and the path is still returned.
	 */
	private String copyFileToInternalStorage(Context context, Uri uri, String newDirName)
	{
		Uri returnUri = uri;
		Cursor returnCursor = context.getContentResolver().query(returnUri, new String[]{
				OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
		}, null, null, null);

		/*
		 * Get the column indexes of the data in the Cursor,
		 *     * move to the first row in the Cursor, get the data,
		 *     * and display it.
		 * */
		String name = "";
		String size = "";
		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

		returnCursor.moveToFirst();
		name = returnCursor.getString(nameIndex);
		if (name != null) {
			// Keeps only the last path part of the display name, e.g. "a/b.png" becomes "b.png",
			// so the file lands directly in the target folder.
			name = new File(name).getName();
		}
		size = Long.toString(returnCursor.getLong(sizeIndex));
		returnCursor.close();
		File output;
		// An empty folder name writes into the files directory itself; otherwise the subfolder is
		// created once if it is missing.
		if(!newDirName.equals("")) {
			File dir = new File(context.getFilesDir() + "/" + newDirName);
			if (!dir.exists())
			{
				dir.mkdir();
			}
			output = new File(context.getFilesDir() + "/" + newDirName + "/" + name);
		} else{
			output = new File(context.getFilesDir() + "/" + name);
		}
		try {
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			FileOutputStream outputStream = new FileOutputStream(output);
			byte[] bytes = new byte[1024];
			int read;
			while ((read = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
		return output.getPath();
	}

	/**
	 * Turns a picked URI into a filesystem path by its provider: document URIs by authority, other
	 * content URIs through the _data column, and file URIs through their path. Paths not handled
	 * give null, and video or audio documents give the literal "Media file".
	 */
	public static String getRealPath(Context context, Uri fileUri) {
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		// DocumentProvider
		if (isKitKat && DocumentsContract.isDocumentUri(context, fileUri)) {
			// ExternalStorageProvider
			if (isExternalStorageDocument(fileUri)) {
				String docId = DocumentsContract.getDocumentId(fileUri);
				// External storage ids look like "primary:DCIM/a.jpg", which becomes the external
				// storage root + "/DCIM/a.jpg"; ids on other volumes fall through to the final
				// null.
				String[] split = docId.split(":");
				String type = split[0];

				if ("primary".equalsIgnoreCase(type)) {
					return Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}
			}
			// DownloadsProvider
			else if (isDownloadsDocument(fileUri)) {

				final String id = DocumentsContract.getDocumentId(fileUri);
				// The downloads document id is parsed as a number and appended to the public
				// downloads URI, e.g. id "12" gives .../public_downloads/12.
				final Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(id));

				return getDataColumn(context, contentUri, null, null);
			}
			// MediaProvider
			else if (isMediaDocument(fileUri)) {
				String docId = DocumentsContract.getDocumentId(fileUri);
				// Media ids look like "image:42"; the part after the colon becomes the _id
				// selection argument against the images table.
				String[] split = docId.split(":");
				String type = split[0];

				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					return "Media file";
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					return "Media file";
				}

				final String selection = "_id=?";
				final String[] selectionArgs = new String[] { split[1] };

				return getDataColumn(context, contentUri, selection,
						selectionArgs);
			}
		}
		// MediaStore (and general)
		else if ("content".equalsIgnoreCase(fileUri.getScheme())) {
			if (isGooglePhotosUri(fileUri)) {
				// For this photos-app authority the last path segment is returned as is, without a
				// query.
				return fileUri.getLastPathSegment();
			}
			return getDataColumn(context, fileUri, null, null);
		}
		// File
		else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
			return fileUri.getPath();
		}

		return null;
	}

	/**
	 * Reads the _data column of the first matching row. It returns null when the query gives no
	 * cursor or no rows, and the cursor is closed in finally even after an early return.
	 */
	public static String getDataColumn(Context context, Uri uri,
									   String selection, String[] selectionArgs) {

		Cursor cursor = null;
		String column = "_data";
		String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		// Calling equals on the literal means a URI with no authority gives false rather than
		// throwing; the same holds for the three checks below.
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri
				.getAuthority());
	}

	/**
	 * Runs the photo upload off the UI thread. A non-cancellable progress dialog is shown before
	 * the background work and dismissed when it finishes, and the result is reported by toast or
	 * alert.
	 */
	private void AsynctaskforFileupload(final String TaskId) {
		AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
			MyProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressDialog = new MyProgressDialog(
						StudentPhotoUploading.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();

			}

			@Override
			protected String doInBackground(String... params) {
				String resp = "";
				byte[] byteArray = ConvertingFileToBytes(m_filepath);
				// The name splits on dots, e.g. "IMG_1.jpg" gives "IMG_1" and "jpg"; a name
				// reaching the upload always has a dot because of the extension check below.
				String[] filenameArray = m_filename.split("\\.");
				// only images are uploaded
				if (m_filename.toLowerCase().endsWith(".jpg") || m_filename.toLowerCase().endsWith(".jpeg")
						|| m_filename.toLowerCase().endsWith(".png")) {
					// If the file does not decode, imageBitmap is null and UploadImage sends the
					// raw file bytes instead.
					Bitmap imageBitmap = BitmapFactory.decodeFile(m_filepath);
					resp = UploadImage(filenameArray[0], filenameArray[1],
							imageBitmap, byteArray, TaskId);
				}
				// A non-image extension leaves resp empty, which onPostExecute treats as a failure
				// with an empty message.
				return resp;
			}

			@Override
			protected void onPostExecute(String responce) {
				mProgressDialog.dismiss();
				// Success is judged only by the response text containing "success"; exception
				// messages from UploadImage also arrive here and go to the error branch.
				if (responce.contains("success")) {
					Toast.makeText(StudentPhotoUploading.this,
							"Uploaded successfully", Toast.LENGTH_SHORT).show();
				} else {
					m_alert.showAlert("Error", responce);
					Toast.makeText(StudentPhotoUploading.this, responce,
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		task.execute("");

	}

	/**
	 * Posts the image bytes to the upload service, sends the file details and the student's id as
	 * headers, and returns the response body, or an exception message on failure.
	 */
	public String UploadImage(String fName, String fType, Bitmap bm,
							  byte[] byteArray, String nModule) {
		HttpClient httpclient = null;
		HttpPost httppost;
		Log.d("UploadImage", "UploadImage");
		// Spaces are removed from the part name, e.g. "my pic" becomes "mypic".
		if (fName.contains(" ")) {
			fName = fName.replace(" ", "");
		}
		if (fName.contains("-")) {
			fName = fName.replace("_", "");
		}
		String partnerId = m_appSettings.getAppSetting("PartnerID");
		String acdId = m_appSettings.getAppSetting("AcademicYearID");
		String url;
		url = "https://service.example/campus/MobileCampusService.svc/UploadImage";
		Log.d("Url_url",""+url);
		StringBuilder strBuilder = new StringBuilder();
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),
				":Unicampus", ":UploadImage : ", url);
		try {
			// the original file to be upload
			if (bm != null) {
				// When a bitmap was decoded, the bytes sent are a fresh JPEG at quality 75,
				// replacing the file bytes read earlier.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				byteArray = baos.toByteArray();
			}

			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(url);
			ByteArrayBody bab = new ByteArrayBody(byteArray, fName);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("uploaded", bab);
			httppost.setEntity(reqEntity);
			
			//send byte array of image
			// Set the entity of the httppost to the ByteArrayEntity
			httppost.setEntity(new ByteArrayEntity(byteArray));
			// Set any custom headers here
			httppost.addHeader("filetype",
					m_filepath.substring((m_filepath.lastIndexOf("."))));
			httppost.addHeader("filename", m_filename);
			httppost.addHeader("shortname", (m_filename.substring((0), (m_filename.lastIndexOf(".")))));
			// Needs a picked student: if m_hshSectionMap is still null the exception is caught
			// below, and its message becomes the result.
			httppost.addHeader("userid", m_hshSectionMap.get("UserID"));
			httppost.addHeader("partnerid", m_appSettings.getAppSetting("PartnerID"));

					Log.d("Url_filetype", ""+m_filepath.substring((m_filepath.lastIndexOf("."))));
					Log.d("Url_filename", ""+m_filename);
					Log.d("Url_shortname1", ""+(m_filename.substring((0), (m_filename.lastIndexOf(".")))));
                    Log.d("Url_userid", m_hshSectionMap.get("UserID"));
					Log.d("Url_partnerid", ""+ m_appSettings.getAppSetting("PartnerID"));
			
			
			
			// Sets a JVM-wide system property that turns off HTTP keep-alive for URL connections
			// made after this.
			System.setProperty("http.keepAlive", "false");

			//see the header details of the request.
			Header[] headers = httppost.getAllHeaders();
			System.out.println(httppost.toString());
			for(Header h: headers){
				System.out.println(h.getName() +": "+ h.getValue());
			}
			System.out.println();
			
			HttpResponse response = httpclient.execute(httppost);
			String temp;
			// Lines are joined without separators, so a multi-line reply comes back as one string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			while ((temp = reader.readLine()) != null) {
				strBuilder.append(temp);
			}
			reader.close();

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),
					":Unicampus", ":UploadImage response: ",
					strBuilder.toString());
		} catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage());
			return e.getLocalizedMessage();
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		Log.d("Url_strResp",""+strBuilder.toString());
		return strBuilder.toString();
	}

	/**
	 * Shows m_lstProfile as key/value rows. Each "Label|Value" string is split on the first bar,
	 * and a missing value is shown as "--".
	 */
	public class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_lstProfile.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.profile_row, null,
					true);
			TextView tv_key = (TextView) v.findViewById(R.id.tv_key);
			TextView tv_value = (TextView) v.findViewById(R.id.tv_value);

			String strdetails = m_lstProfile.get(position);

			// "Name|" with nothing after the bar splits into one element, because split drops
			// trailing empty strings, so the row shows "--".
			String[] getarr = strdetails.trim().split("\\|");

			tv_key.setText(getarr[0]);
			tv_key.setTypeface(m_TypeFace);

			if (getarr.length > 1)
				tv_value.setText(getarr[1]);
			else
				tv_value.setText("--");
			tv_value.setTypeface(m_TypeFace);

			return v;
		}

	}
	/**
	 * Reads a whole file into an array sized from its length. It returns null if the file is
	 * missing or the read stops short of that length, and the stream is closed in finally.
	 */
	private byte[] ConvertingFileToBytes(String fileLocation) {

		byte[] byteArray = null;
		File uploadFile = new File(fileLocation);
		// The length is cast to int, which holds only for files under 2 GB.
		byteArray = new byte[(int) uploadFile.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(uploadFile);
			int offset = 0, read;
			while (offset < byteArray.length
					&& (read = fis.read(byteArray, offset, byteArray.length - offset)) != -1) {
				offset += read;
			}
			if (offset < byteArray.length)
				throw new IOException("Incomplete read");
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found.");
			e.printStackTrace();
			return null;
		} catch (IOException e1) {
			System.out.println("Error Reading The File.");
			e1.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		for (int i = 0; i < byteArray.length; i++) {
		}
		return byteArray;
	}
	/*** Get All ClassName and Section Name ***/
	/* spinner for classname */
	public void spinnerValues() {
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
				StudentPhotoUploading.this, R.layout.spinner_row,
				R.id.textView1, m_lstClassItems);
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine(true);
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(myAdapter);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		/* on touch for spinner */
		m_autoClass.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch opens the full list; returning false lets the view also handle the
				// touch normally.
				m_autoClass.showDropDown();
				return false;
			}
		});
		/* spinner for classname on click event */
		m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (NetWorkStatus.getNetWorkStatus()) {
					strClassname = (String) parent
							.getItemAtPosition(position);
					// The shown class name is mapped back to its row to get ClassId; names are
					// unique here because case 25 removes duplicates.
					m_hshClassMap = m_lstClassAllItems.get(strClassname);
					/* Class ID */
					strClassID = m_hshClassMap.get("ClassId");
				if (ll_profile != null) {
					ll_profile.setVisibility(View.GONE);
				}
					// Later picks are reset so that no section or student from the previous class
					// stays selected while the new sections load.
					if (m_autoSection != null)
						m_autoSection.setText("");
					if (m_autoName != null)
						m_autoName.setText("");
					if (m_lstSectionItems != null)
						m_lstSectionItems.clear();
					if (m_lstNames != null)
						m_lstNames.clear();
					strName = "";
					strSectionName = "";
					HashMap<String, String> hshSectionmap = new HashMap<String, String>();
					hshSectionmap.put("ClassId", strClassID);
					hshSectionmap.put("PartnerID", m_strPartnerID);

					String strHttpurl =m_appSettings.getAppSetting("SettingURL")
							+  "LoadSections/?";

					// The payload is HashMap.toString(), e.g. "{ClassId=5, PartnerID=P1}", with
					// entry order unspecified.
					String apiRequest = hshSectionmap.toString();
					String strTaskId = "26";
					String[] strarr = {strTaskId, strHttpurl, apiRequest};
					/* On complete call setupTask Method */
					setupTask(strarr);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}

			}
		});
	}
	/* spinner for sectionname */
	public void spinnerSectionValues() {
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
				StudentPhotoUploading.this, R.layout.spinner_row,
				R.id.textView1, m_lstSectionItems);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine(true);
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(myAdapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setInputType(InputType.TYPE_NULL);

		m_autoSection.setEnabled(true);
		m_autoSection.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSection.showDropDown();
				return false;
			}
		});
		/* onitem click for sectionname */
		m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (NetWorkStatus.getNetWorkStatus()) {
					strSectionName = (String) parent.getItemAtPosition(position);
					// Section ID from Section All Items
					m_hshSectionMap = new HashMap<String, String>();
					// The section row is found by its shown name; with duplicate section names,
					// the row stored last by case 26 is used.
					m_hshSectionMap = m_lstSectionAllItems
							.get(strSectionName);
					if (ll_profile != null) {
						ll_profile.setVisibility(View.GONE);
					}
					if (m_autoName != null)
						m_autoName.setText("");
					if (m_lstNames != null)
						m_lstNames.clear();

					HashMap<String, String> hshSectionmap = new HashMap<String, String>();
					hshSectionmap.put("ClassId", strClassID);
					hshSectionmap.put("SectionId",
							m_hshSectionMap.get("SectionId"));
					hshSectionmap.put("PartnerID", m_strPartnerID);
					hshSectionmap
							.put("AcademicYearID", m_strAcademicYearID);

					String strHttpurl = m_appSettings
							.getAppSetting("SettingURL")
							+  "GetStudentByClass/?";
					String apiRequest = hshSectionmap.toString();
					String strTaskId = "33";
					String[] strarr = {strTaskId, strHttpurl, apiRequest};
					/* On complete call setupTask Method */
					setupTask(strarr);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}

			}
		});
	}
	/* spinner for student names */
	private void spinnerNamesValues() {
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
				StudentPhotoUploading.this, R.layout.spinner_row,
				R.id.textView1, m_lstNames);
		m_autoName.setThreshold(1);
		m_autoName.setSingleLine(true);
		m_autoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoName.setAdapter(myAdapter);
		m_autoName.setTypeface(m_TypeFace);
		m_autoName.setTextColor(getResources().getColor(R.color.black));
		m_autoName.setInputType(InputType.TYPE_NULL);
		m_autoName.setEnabled(true);
		m_autoName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoName.showDropDown();
				return false;
			}
		});
		m_autoName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				strName = (String) parent.getItemAtPosition(position);
				// Student details from Name All Items
				m_hshSectionMap = new HashMap<String, String>();
				m_hshSectionMap = m_lstNameAllItems.get(strName);
				if (ll_profile != null) {
					ll_profile.setVisibility(View.GONE);
				}
				HashMap<String, String> hshSectionmap = new HashMap<String, String>();
				// Key names here differ from the other requests ("UserId", "partnerId",
				// "acdemicId") and are sent exactly as written.
				hshSectionmap.put("UserId", m_hshSectionMap.get("UserID"));
				hshSectionmap.put("partnerId", m_strPartnerID);
				hshSectionmap.put("acdemicId", m_strAcademicYearID);
				String strHttpurl = "";
				strHttpurl = m_appSettings
						.getAppSetting("SettingURL")
						+  "GetUserProfile/?";

				String apiRequest = hshSectionmap.toString();
				String strTaskId = "3";
				String[] strarr = {strTaskId, strHttpurl, apiRequest};
				/* On complete call setupTask Method */
				setupTask(strarr);

			}
		});
	}
	/* Get ClassNames */
	private void GetClasses(String m_strPartnerID) {
		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> hshSectionmap = new HashMap<String, String>();
			hshSectionmap.put("PartnerID", m_strPartnerID);
			String strHttpurl =  m_appSettings.getAppSetting("SettingURL")  + "LoadClasses/?";
			String apiRequest = hshSectionmap.toString();
			String strTaskId = "25";
			String[] strarr = {strTaskId, strHttpurl, apiRequest};
			/* On complete call setupTask Method */
			setupTask(strarr);

		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}
	/* Register WebService */
	public void setupTask(final String[] params) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(this.getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled())
		{
			ShowToast(getString(R.string.task_cancelled));

		}
		else
		{
			try
			{
				JSONObject jsonObject;
				// The case comes from the most recently set up task, so it matches the reply only
				// while one request is in flight at a time.
				int m_nCase = m_task.m_nCase;
				String strsuccess = task.get().toString();
				// Null or empty converted text shows "Server Problem"; the no-data marker shows
				// the custom dialog; text that isn't valid JSON is shown raw in an alert.
				String strData = m_appSettings.convertStandardJSONString(strsuccess);
				if(strData!=null && !strData.equalsIgnoreCase("")) {
					/* Actual Data */
					if (!strData.contains("Oops! No data found!")) {
						if (m_appSettings.isJSONValid(strData)) {
							jsonObject = new JSONObject(strData);

							//on task complete for getting user data
							if (m_nCase == 3) {
								// Case 3 rebuilds the profile rows from scratch and shows the
								// profile panel before parsing; a parse failure hides it again in
								// the catch below.
								if(m_lstProfile!=null) m_lstProfile.clear();
								ll_profile.setVisibility(View.VISIBLE);
								JSONArray array = jsonObject
										.getJSONArray("Table1");
								// Only the first row of Table1 is shown. An empty array throws,
								// and the catch below hides the profile and shows an alert.
								JSONObject jObject = array.getJSONObject(0);
								// capitalize adds a leading space, so every value looks like
								// "Name| John Smith".
								m_lstProfile.add("Name|"
										+ capitalize(jObject
										.getString("Name")));
								if (!(nModule == 11)) {
									m_lstProfile.add("Admission No|"
											+ jObject.getString("EnrollNo"));
									m_lstProfile.add("Class Name|"
											+ capitalize(jObject
											.getString("ClassName")));
									m_lstProfile.add("Section|"
											+ capitalize(jObject
											.getString("SectionName")));
								}
								m_lstProfile.add("Institution|" + capitalize
										(jObject.getString("SchoolName")));
								m_lstProfile.add("Institution Adress|" + capitalize
										(jObject.getString("SchoolAdress")));
								m_lstProfile.add("Academic Year|" + jObject.getString(
										"AcademicYear"));

								//set student profile image
								try{
									// Without PhotoPath the default image is shown; a loading
									// error only prints its stack trace and doesn't stop the
									// profile list from being filled.
									if(jObject.has("PhotoPath")){
										m_strImageUrl = jObject.getString("PhotoPath");
										LoadImage(m_iv_PhotoImg);
									}else{
										m_iv_PhotoImg.setImageResource(R.drawable.def_image);
									}
								}catch (Exception ex){
									ex.printStackTrace();
								}

								m_adapter = new ListAdapter();
								m_listView.setAdapter(m_adapter);

							}

							/* GetClasses data */
							else if (m_nCase == 25) {
								m_lstClassItems.clear();
								m_lstClassAllItems.clear();

								JSONArray arrItems = jsonObject.getJSONArray("Table1");
								for (int i = 0; i < arrItems.length(); i++) {
									// A new map is created for each row, so each name key gets its
									// own row rather than a shared map.
									m_hshMap = new HashMap<String, String>();
									JSONObject jsonobj = (JSONObject) arrItems.get(i);
									Iterator<?> keys = jsonobj.keys();
									while (keys.hasNext()) {
										String key = (String) keys.next();
										String value = jsonobj.getString(key);
										m_hshMap.put(key, value);
									}
									if (nModule == 6){
										// With nModule 6 a class is kept only if its id is in the
										// teacher's list and its name is not already listed.
										// Example: list ["3","5"] with rows (3,"I"), (4,"II"),
										// (5,"I") keeps just "I", mapped to the row with id 3.
										if (!class_list.contains(jsonobj.getString("ClassId")) || m_lstClassItems.contains(jsonobj.getString("ClassName"))) {
											continue;
										}
										m_lstClassItems.add(jsonobj.getString("ClassName"));
										m_lstClassAllItems.put(jsonobj.getString("ClassName"), m_hshMap);
									}
									else{
										// Other modules keep every class but drop repeated names,
										// with the first row for a name winning.
										if (!m_lstClassItems.contains(jsonobj.getString("ClassName"))) {
											m_lstClassItems.add(jsonobj.getString("ClassName"));
											m_lstClassAllItems.put(jsonobj.getString("ClassName"), m_hshMap);
										}
									}

								}
								spinnerValues();
							}
							/* GetSectionName data */
							else if (m_nCase == 26) {
								m_lstSectionItems.clear();
								m_lstSectionAllItems.clear();

								JSONArray arrItems = jsonObject.getJSONArray("Table1");
								for (int i = 0; i < arrItems.length(); i++)
								{
									m_hshMap = new HashMap<String, String>();
									JSONObject jsonobj = (JSONObject) arrItems.get(i);
									Iterator<?> keys = jsonobj.keys();
									while (keys.hasNext())
									{
											String key = (String) keys.next();
											String value = jsonobj.getString(key);
											m_hshMap.put(key, value);

									}
									if (nModule == 6){
										// With nModule 6, sections whose SectionId is not in the
										// teacher's list are skipped; sections are not
										// de-duplicated by name.
										if(!sections_list.contains(jsonobj.get("SectionId")))
											continue;
										m_lstSectionItems.add(jsonobj.getString("SectionName"));
										m_lstSectionAllItems.put(jsonobj.getString("SectionName"), m_hshMap);
									}else{
										m_lstSectionItems.add(jsonobj
												.getString("SectionName"));
										m_lstSectionAllItems.put(
												jsonobj.getString("SectionName"), m_hshMap);
									}

								}
								spinnerSectionValues();
							}
							/* GetStudent data */
							else if (m_nCase == 33) {
								m_lstNames.clear();
								m_lstNameAllItems.clear();

								JSONArray arrItems = jsonObject
										.getJSONArray("Table1");
								for (int i = 0; i < arrItems.length(); i++) {
									m_hshNames = new HashMap<String, String>();
									JSONObject jsonobj = (JSONObject) arrItems
											.get(i);
									Iterator<?> keys = jsonobj.keys();
									while (keys.hasNext()) {
										String key = (String) keys.next();
										String value = jsonobj.getString(key);

										m_hshNames.put(key, value);
									}
									// Duplicate student names appear twice in the list, but the
									// map keeps the later row, so either entry resolves to the
									// later student.
									m_lstNames.add(jsonobj.getString("StudentName"));
									m_lstNameAllItems.put(
											jsonobj.getString("StudentName"),
											m_hshNames);
								}
								spinnerNamesValues();
							}

						} else {
							m_alert.showAlert("Alert", strData);
						}
					} else {
						showAlert("Alert", strData, 0);
					}
				}else{
					m_alert.showAlert("Alert", "Server Problem");
				}

			} catch (Exception e) {
				// Any exception in parsing, including a missing key or an empty Table1, hides the
				// profile and shows "Server Problem".
				e.printStackTrace();
				ll_profile.setVisibility(View.GONE);
				m_alert.showAlert("Alert", "Server Problem");

			}
		}

	}
	public void ShowToast(String strMsg) {
		Toast.makeText(StudentPhotoUploading.this, strMsg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * alert
	 */
	public void showAlert(String tittle, String txtmsg, final int nVisible) {
		final Dialog dialog = new Dialog(StudentPhotoUploading.this,
				R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(content);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView textView = (TextView) dialog.findViewById(R.id.textView3);
		textView.setText(tittle);
		textView.setVisibility(View.GONE);
		textView.setTypeface(m_TypeFace);
		textView = (TextView) dialog.findViewById(R.id.textView1);
		textView.setText(txtmsg);
		textView.setTypeface(m_TypeFace);
		textView = (TextView) dialog.findViewById(R.id.textView2);
		textView.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		textView.setTypeface(m_TypeFace);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	/* Loading Image for student photo */
	public void LoadImage(ImageView iv) {
		if (NetWorkStatus.getNetWorkStatus()) {
			if (m_strImageUrl != null && !m_strImageUrl.equalsIgnoreCase("")) {
				universalImageUpload(m_strImageUrl, iv, this);
			} else {
				m_iv_PhotoImg.setImageResource(R.drawable.def_image);
			}
		} else {
			m_iv_PhotoImg.setImageResource(R.drawable.def_image);
		}
	}

	/**
	 * Title-cases words split on single spaces, skipping empty pieces from repeated spaces, and
	 * joins each word with a leading space, e.g. "JOHN  smith" gives " John Smith".
	 */
	public String capitalize(String strString) {
		String str = "";
		String[] split = strString.split(" ");

		for (String tempStr : split) {
			if (tempStr == null || tempStr.length() <= 0)
				continue;
			String word = tempStr.trim().substring(0, 1).toUpperCase()
					+ tempStr.substring(1).toLowerCase();
			str = str + " " + word;
		}
		return str;
	}

	/**
	 * Posts to an upload URL built from settings and the student's UserID, in the form SettingURL
	 * + "UploadImage/<UserID>.jpg/<shortname>/PI". The bytes are handled as in UploadImage, and an
	 * exception message is returned on failure.
	 */
	public String oldUploadImage(String fName, String fType, Bitmap bm, byte[] byteArray) {
		HttpClient httpclient;
		HttpPost httppost;

		String url = m_appSettings.getAppSetting("SettingURL")
				+ "UploadImage/"+m_hshSectionMap.get("UserID")+".jpg/"
				+ m_appSettings.getAppSetting("shortname")
				+ "/PI";
		StringBuilder strBuilder = new StringBuilder();
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),
				":Unicampus", ":UploadImage : ", url);
		try {

			// the original  to be upload
			if (bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				byteArray = baos.toByteArray();
			}

			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(url);
			// fType is the part name here; the bare-bytes entity set two lines later replaces this
			// multipart entity.
			ByteArrayBody bab = new ByteArrayBody(byteArray, fType);

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			reqEntity.addPart("uploaded", bab);

			httppost.setEntity(reqEntity);
			httppost.setEntity(new ByteArrayEntity(byteArray));
			
			HttpResponse response = httpclient.execute(httppost);
			String temp;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			Log.d("Img_posturl_response_1", null);
			while ((temp = reader.readLine()) != null) {
				strBuilder.append(temp);
			}
			Log.d("Img_posturl_response_2", "" + strBuilder);

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),
					":Unicampus", ":UploadImage response: ",
					strBuilder.toString());
		} catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage());
			return e.getLocalizedMessage();
		}
		return strBuilder.toString();
	}

	/**
	 * Opens a dialog offering camera or gallery; each option dismisses the dialog first, then
	 * starts an activity whose result comes back to onActivityResult with the matching request
	 * code.
	 */
	private void show_UploadChooser() {
		// custom dialog
		final Dialog dialog = new Dialog(StudentPhotoUploading.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.uploadchooser);
		TextView cameraTv = (TextView) dialog.findViewById(R.id.tv_camera);
		TextView galleryTv = (TextView) dialog.findViewById(R.id.tv_gallery);

		cameraTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				// No output location is passed, so the camera returns its small bitmap in the
				// result extras.
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			}
		});

		galleryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				//get image from gallery
				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
			}
		});
		dialog.show();
	}



	// image loading method
	public static void universalImageUpload(String Imgurl, ImageView iv,
			Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.def_image)
				.showImageOnLoading(R.drawable.def_image).build();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(context));
		ImageLoader.getInstance().displayImage(Imgurl, iv, options);
	}
}

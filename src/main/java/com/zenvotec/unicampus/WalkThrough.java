/*
 * Acts as the app's first screen: it requests runtime permissions, recreates an audit log file,
 * and then either shows a paged introduction or moves straight on. A launch that carries a
 * "message" extra is forwarded, together with the stored module, to Messages when both the
 * remember and login settings read "true", and to SingleLogin otherwise. Without that extra, the
 * introduction appears only on the first launch, because the "INSTALL" preference written at the
 * end of onCreate makes later launches jump to SingleLogin. setUpView and setTab wire up the
 * ViewPager, the indicator buttons and the Next and Skip labels, and btnAction keeps nItem and the
 * labels in step with the page shown.
 */
package com.zenvotec.unicampus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.workthrough.viewpager.WalkThroughAdapter;

import java.io.File;
import java.io.IOException;

public class WalkThrough extends FragmentActivity {

	private ViewPager _mViewPager;
	private WalkThroughAdapter _adapter;
	private Button _btn1, _btn2, _btn3, _btn4, _btn5, _btn6;
	/**
	 * nItem is the page index that Next advances from; nSize is the adapter's page count, set in
	 * setUpView.
	 */
	private int nItem = 0, nSize = 0;
	private TextView tv_Next, tv_Skip;
	private String strMessage = "";
	AuditLog auditLog;
	AppSettings m_appSettings;
	SharedPreferences m_SharedPrefs;
	/**
	 * Raw setting strings read from AppSettings, plus the incoming message extra; each may be
	 * null, which the routing checks allow for.
	 */
	String m_strLogin = "", m_strModule = "", m_strMessage = "", m_strRemember="";
	Typeface m_TypeFace;
	NetWorkStatus m_Network;
	/**
	 * Result of checking_perinssions: 0 when every checked permission is granted, negative
	 * otherwise.
	 */
	int m_permissionCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.walkthrough);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

		// The permission request is asynchronous, so onCreate carries on without waiting for the
		// user's answer.
		m_permissionCount = checking_perinssions();
		if(m_permissionCount != 0)
		{
			request_to_runtimepermissions();
		}

		// Initializing NetworkStatus object
		m_Network = new NetWorkStatus(WalkThrough.this);

		// On API 30 and above the log goes into the public Documents folder, on earlier versions
		// into a "Unicampus" folder on external storage. AuditLog.txt is deleted and created again
		// on each launch, so it starts empty. An IOException, for example when the folder is
		// missing or not writable, is only printed.
		try {
			File file;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				file = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)));
			}else{
				file = new File(Environment.getExternalStorageDirectory(), "Unicampus/");
			}
			File Auditfile = new File(file, "AuditLog.txt");
			auditLog = new AuditLog(this, Auditfile.getAbsolutePath() );
			if(Auditfile.exists())
				Auditfile.delete();

			Auditfile.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}

		m_appSettings =  new AppSettings( this );
		m_strLogin = m_appSettings.getAppSetting("IS_LOGIN");
		m_strModule = m_appSettings.getAppSetting("MODULE");
		m_strRemember = m_appSettings.getAppSetting("REMEMBER");

		m_SharedPrefs = this.getSharedPreferences(
				"APP_INSTALL", Context.MODE_PRIVATE);

		Bundle extras = getIntent().getExtras();

		// With a "message" extra, the user goes to Messages only when REMEMBER and IS_LOGIN are
		// both "true" in any case; every other combination goes to SingleLogin, and both targets
		// receive MODULE and MESSAGE.
		if (extras != null) {
			if(extras.containsKey("message"))
			{
				m_strMessage = extras.getString("message");

				if(m_strRemember != null && m_strRemember.equalsIgnoreCase("true") ) {
					if (m_strLogin != null && m_strLogin.equalsIgnoreCase("true")) {
						Intent in = new Intent(WalkThrough.this, Messages.class);
						in.putExtra("MODULE", m_strModule);
						in.putExtra("MESSAGE", m_strMessage);
						startActivity(in);
						// finish() does not end onCreate, so the INSTALL write and the view setup
						// below still run after the redirect.
						finish();
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					else
					{
						Intent in = new Intent(WalkThrough.this, SingleLogin.class);
						in.putExtra("MODULE", m_strModule);
						in.putExtra("MESSAGE", m_strMessage);
						startActivity(in);
						finish();
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
				else
				{
					Intent in = new Intent(WalkThrough.this, SingleLogin.class);
					in.putExtra("MODULE", m_strModule);
					in.putExtra("MESSAGE", m_strMessage);
					startActivity(in);
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
			else
			{
				// "INSTALL" exists from the second launch on, so only the very first launch
				// without a message stays on the introduction.
				if (m_SharedPrefs.contains("INSTALL")) {
					GotoNextIntent();
				}
			}
		}
		else
		{

			if (m_SharedPrefs.contains("INSTALL")) {
				GotoNextIntent();
			}

		}
		// Written on every launch, redirected ones included, so later launches without a message
		// skip the introduction unless this preference is cleared.
		Editor edt = m_SharedPrefs.edit();
		edt.putString("INSTALL", "INSTALL");
		edt.commit();

		setUpView();
		setTab();
	}

	//checking_perinssions() sums the check results of the needed permissions; non-zero means some are not granted
	private int checking_perinssions()
	{
		// checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so each
		// missing permission adds -1. With storage write and camera denied the sum is -2, and any
		// non-zero sum means at least one permission is missing.
		int count=0;
		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.INTERNET);
		}

		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_NETWORK_STATE);
		}

		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.GET_ACCOUNTS);
		}

		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK);
		}

		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.POST_NOTIFICATIONS);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(),android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			count += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA);
		}

		return count;
	}
	//request_to_runtimepermissions() requests the permissions the app needs at runtime
	private void request_to_runtimepermissions()
	{
		// Request code 111 is local to this call. The list also includes READ_PHONE_STATE and
		// ACCESS_COARSE_LOCATION, which checking_perinssions does not test, so their state alone
		// does not trigger this request.
		int REQUEST_MULTIPLE_ALL_PERMISSION_CODE = 111;

		String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.CAMERA};
		ActivityCompat.requestPermissions(this, permissions, REQUEST_MULTIPLE_ALL_PERMISSION_CODE);
	}
	/**
	 * Checks nine permissions, and only on API 23 and above; because granted is 0 and denied is
	 * -1, the sum differs from PERMISSION_GRANTED whenever any is denied, and all nine are then
	 * requested with code 1001.
	 */
	public void check_SD_CARD_Permissions(){
		int WRITE_EXT_STG  = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int READ_EXT_STG  = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int READ_PH_STATE = ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
			int INTERNET = ActivityCompat.checkSelfPermission(this,Manifest.permission.INTERNET);
			int ACCESS_NETWORK = ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_NETWORK_STATE);
			int ACCESS_FINE_LOC = ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
			int ACCESS_COARSE_LOC = ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);
			int GET_ACCNT = ActivityCompat.checkSelfPermission(this,Manifest.permission.GET_ACCOUNTS);
			int WAK_LK = ActivityCompat.checkSelfPermission(this,Manifest.permission.WAKE_LOCK);

			if(WRITE_EXT_STG + READ_EXT_STG + READ_PH_STATE
					+ INTERNET + ACCESS_NETWORK + ACCESS_FINE_LOC
					+ ACCESS_COARSE_LOC + GET_ACCNT + WAK_LK != PackageManager.PERMISSION_GRANTED ){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.GET_ACCOUNTS, Manifest.permission.WAKE_LOCK}, 1001);
			}
		}
	}

	private void setUpView() {

		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		_adapter = new WalkThroughAdapter(getApplicationContext(),
				getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		_mViewPager.setCurrentItem(nItem);
		// The page count bounds how far the Next label can advance.
		nSize = _adapter.getCount();

		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);
		_btn4 = (Button) findViewById(R.id.btn4);
		_btn5 = (Button) findViewById(R.id.btn5);
		_btn6 = (Button) findViewById(R.id.btn6);
		// btnAction recolours only the first five buttons, one per page 0 to 4; the sixth stays
		// hidden.
		_btn6.setVisibility(View.GONE);

		tv_Skip = (TextView) findViewById(R.id.tv_skip);
		tv_Skip.setTypeface(m_TypeFace);
		tv_Next = (TextView) findViewById(R.id.tv_next);
		tv_Next.setTypeface(m_TypeFace);

		tv_Next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label doubles as state: btnAction sets it to txt_got on page 4, so a tap
				// there leaves the introduction instead of paging.
				strMessage = tv_Next.getText().toString();
				if (strMessage.equalsIgnoreCase(getString(R.string.txt_got))) {
					GotoNextIntent();
				} else {
					// Clamped to the last page; with nSize 5, a step from 4 gives 5, which becomes
					// 4.
					nItem++;
					if (nItem >= nSize)
						nItem = nSize - 1;
					_mViewPager.setCurrentItem(nItem);
				}
			}
		});
		tv_Skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Skip leaves for SingleLogin without extras from whichever page is showing.
				GotoNextIntent();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes this screen with the reverse slide, and the event is still passed to the
	    // superclass afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    finish();
	    overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	    }

	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens SingleLogin with no MODULE or MESSAGE extras and finishes this screen, so pressing
	 * back does not return to it.
	 */
	public void GotoNextIntent() {

			Intent intent = new Intent(WalkThrough.this, SingleLogin.class);
			startActivity(intent);
			finish();
			overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
		
	}

	/**
	 * Works like GotoNextIntent but passes module and message as the MODULE and MESSAGE extras.
	 */
	public void GotoLoginIntent(String module, String message) {
		
			Intent intent = new Intent(WalkThrough.this, SingleLogin.class);
			intent.putExtra("MODULE", module);
			intent.putExtra("MESSAGE", message);
			startActivity(intent);
		
		finish();
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	private void setTab() {

		// Only page selection is handled; the scroll callbacks are left empty.
		_mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				btnAction(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

		});
	}

	private void btnAction(int pos) {
		// Storing pos in nItem keeps Next in step after a swipe, so Next moves on from the page
		// the user swiped to.
		nItem = pos;
		// Each case colours the current page's button blue and the rest white; a position outside
		// 0 to 4 matches no case and changes nothing.
		switch (pos) {
		case 0:
			_btn1.setBackgroundResource(R.drawable.round_blue);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_white);

			tv_Next.setText(getString(R.string.txt_next));
			break;

		case 1:

			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_blue);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_white);

			tv_Next.setText(getString(R.string.txt_next));

			break;

		case 2:

			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_blue);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_white);

			tv_Next.setText(getString(R.string.txt_next));

			break;
		case 3:

			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_blue);
			_btn5.setBackgroundResource(R.drawable.round_white);

			tv_Next.setText(getString(R.string.txt_next));

			break;

		case 4:
			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_blue);

			// Only the last page shows txt_got, which the Next handler treats as the signal to
			// leave.
			tv_Next.setText(getString(R.string.txt_got));

		}
	}

}

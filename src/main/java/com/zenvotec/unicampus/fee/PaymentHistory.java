/*
 * Shows an admin a student's past fee payments. onCreate fills the header from the extras, shows a
 * paid total of "0.0", and attaches PaymentAdapter. It then asks for the payments only when
 * online. onTaskComplete refills m_lstPayments, which the inner adapter reads directly, sums the
 * PaidAmount values into the total, and refreshes the list. close is the single exit path for both
 * the home button and Back.
 */
package com.zenvotec.unicampus.fee;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A student's payment history for the admin, opened from FeeModule with the extras AdminName,
 * AdminNo and Due. It lists the payments of AdminNo (GetFeePayments) as fee head, amount paid
 * and date rows (fee10_customlist), with the total paid and the due passed in. Back or home
 * returns RESULT_CANCELED, leaving FeeModule as it was.
 */
public class PaymentHistory extends Activity implements ITaskCompleteListener
{
	AppSettings m_appSettings;
	AlertClass m_alert;
	AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	Typeface m_TypeFace;
	TextView m_tvTotalPaid;
	ListView m_lvPayments;
	/** Each entry: fee head, amount paid, payment date. */
	List<String[]> m_lstPayments = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_history);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("PAYMENT HISTORY");
		tvTitle.setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.tv_AdminName)).setText(extra("AdminName"));
		((TextView) findViewById(R.id.tv_AdminNumber)).setText(extra("AdminNo"));
		((TextView) findViewById(R.id.tv_totAmnt1)).setText(extra("Due"));
		m_tvTotalPaid = (TextView) findViewById(R.id.tv_totAmnt);
		// This placeholder stays when offline or when the reply fails.
		m_tvTotalPaid.setText("0.0");
		m_lvPayments = (ListView) findViewById(R.id.lv_paymentHistory);
		// The inner adapter reads m_lstPayments of this activity, so refilling that list and
		// notifying is enough to update the screen.
		m_lvPayments.setAdapter(new PaymentAdapter());

		ImageView ivHome = (ImageView) findViewById(R.id.home);
		ivHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});

		// When offline, only a toast is shown, with no request, and the list stays empty.
		if (NetWorkStatus.getNetWorkStatus())
		{
			LoadPayments();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	String extra(String strName)
	{
		String strValue = getIntent().getStringExtra(strName);
		// A missing extra becomes "", both in the header and in the AdminNo request parameter.
		return strValue != null ? strValue : "";
	}

	/**
	 * GetFeePayments by admission number, with the partner and year names FeeDetails sends.
	 */
	public void LoadPayments()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AdminNo", extra("AdminNo"));
		// The parameter names "partnerId" and "acdemicId" are sent exactly as written here.
		params.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
		params.put("acdemicId", m_appSettings.getAppSetting("AcademicYearID"));
		// The manager is reset before the new task is created and handed to it.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), new String[] { "37", m_appSettings.getAppSetting("SettingURL") + "GetFeePayments/?",
				params.toString() });
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		// A cancelled task only shows a toast, and the list is left untouched.
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			// An empty reply is reported as a server problem. A reply that is not JSON is shown as
			// the alert's own text.
			String strReply = m_appSettings.convertStandardJSONString(task.get().toString());
			if (strReply.isEmpty())
			{
				m_alert.showAlert("Alert", "Server Problem");
			}
			else if (!m_appSettings.isJSONValid(strReply))
			{
				m_alert.showAlert("Alert", strReply);
			}
			else
			{
				// The list is cleared first, so a repeated reply replaces the earlier rows instead
				// of adding to them.
				m_lstPayments.clear();
				double dTotalPaid = 0.0;
				JSONArray rows = new JSONObject(strReply).optJSONArray("Table1");
				// A missing or non-array Table1 skips the loop, which leaves zero payments and a
				// total of 0.0.
				for (int i = 0; rows != null && i < rows.length(); i++)
				{
					JSONObject row = rows.getJSONObject(i);
					String strPaid = row.optString("PaidAmount");
					// Each row becomes head, amount and date, in the order getView reads them.
					// optString fills any missing field with "".
					m_lstPayments.add(new String[] { row.optString("FeeHeadName"), strPaid, row.optString("LastPaidDate") });
					try
					{
						// The amount is shown as text even when it does not parse. For example
						// "1500.50" and "abc" add up to 1500.5, and "" also adds nothing because
						// parseDouble throws on it.
						dTotalPaid += Double.parseDouble(strPaid);
					}
					catch (NumberFormatException e)
					{
						// An amount that is not a number adds nothing.
					}
				}
				// String.valueOf keeps the double's own form, so 1500.5 shows as "1500.5" and zero
				// shows as "0.0".
				m_tvTotalPaid.setText(String.valueOf(dTotalPaid));
				((BaseAdapter) m_lvPayments.getAdapter()).notifyDataSetChanged();
				if (m_lstPayments.isEmpty())
				{
					m_alert.ShowToast("No payments made yet");
				}
			}
		}
		catch (Exception e)
		{
			// Any JSON error while reading the rows ends in the same server-problem alert.
			e.printStackTrace();
			m_alert.showAlert("Alert", "Server Problem");
		}
	}

	void close()
	{
		// The result is RESULT_CANCELED so that FeeModule does not act on this screen's return.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event)
	{
		if (nKeyCode == KeyEvent.KEYCODE_BACK)
		{
			close();
			return true;
		}
		return super.onKeyDown(nKeyCode, event);
	}

	/**
	 * The rows of m_lstPayments in fee10_customlist.
	 */
	class PaymentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_lstPayments.size();
		}

		@Override
		public Object getItem(int nPosition)
		{
			return m_lstPayments.get(nPosition);
		}

		@Override
		public long getItemId(int nPosition)
		{
			return nPosition;
		}

		@Override
		public View getView(int nPosition, View convertView, ViewGroup parent)
		{
			// The row is inflated with attachToRoot false, so the ListView adds it to the parent
			// itself.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.fee10_customlist, parent, false);
			String[] payment = m_lstPayments.get(nPosition);
			TextView tvHead = (TextView) row.findViewById(R.id.tv_feeHead);
			TextView tvPaid = (TextView) row.findViewById(R.id.tv_amountPaid);
			TextView tvDate = (TextView) row.findViewById(R.id.tv_paymentDate);
			tvHead.setText(payment[0]);
			tvPaid.setText(payment[1]);
			tvDate.setText(payment[2]);
			tvHead.setTypeface(m_TypeFace);
			tvPaid.setTypeface(m_TypeFace);
			tvDate.setTypeface(m_TypeFace);
			return row;
		}
	}
}

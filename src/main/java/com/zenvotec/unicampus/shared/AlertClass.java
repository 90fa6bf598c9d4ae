/*
 * Shows the screens' toasts and modal dialogs through the context given at construction. showAlert
 * raises m_bAlertShowing before showing its dialog, and only its OK button lowers it. LogoutAlert
 * casts the context to Activity on Yes, so it needs an Activity context.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.zenvotec.unicampus.MessengerService;
import com.zenvotec.unicampus.R;
import com.zenvotec.unicampus.SingleLogin;

/**
 * Toasts and dialogs shown by the screens.
 */
public class AlertClass
{
	Context m_context;
	/**
	 * Shared by all showAlert calls on this instance, so it reflects only the most recent dialog.
	 */
	boolean m_bAlertShowing = false;

	public AlertClass(Context context)
	{
		m_context = context;
	}

	public void ShowToast(String strMessage)
	{
		Toast.makeText(m_context, strMessage, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(String strTitle, String strMessage)
	{
		// The theme wrapper gives both dialog kinds the LightThemeSelector style.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(m_context, R.style.LightThemeSelector));
		builder.setTitle(strTitle);
		builder.setMessage(strMessage);
		// Because the dialog cannot be cancelled, OK is its only way to close, and so the only
		// place the flag is cleared.
		builder.setCancelable(false);
		builder.setPositiveButton(m_context.getString(R.string.common_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				m_bAlertShowing = false;
				dialog.dismiss();
			}
		});
		// The flag is set before show, so it is already true while the dialog is open.
		m_bAlertShowing = true;
		builder.create().show();
	}

	/**
	 * True while a dialog from showAlert is open.
	 */
	public boolean getAlertShowing()
	{
		return m_bAlertShowing;
	}

	/**
	 * Asks to confirm; mode 0 (Back on a sign-in screen) closes the screen on Yes; mode 1 (the
	 * drawer's Logout) signs out and returns to SingleLogin with the app's screens closed.
	 */
	public void LogoutAlert(String strMessage, final int nMode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(m_context, R.style.LightThemeSelector));
		builder.setMessage(strMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(m_context.getString(R.string.common_yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// For a mode other than 0 or 1, Yes only closes the dialog.
				if (nMode == 0)
				{
					((Activity) m_context).finish();
				}
				else if (nMode == 1)
				{
					Activity activity = (Activity) m_context;
					// IS_LOGIN is set to "false" before any screen closes.
					new AppSettings(m_context).setAppSetting("IS_LOGIN", "false");
					// the bus-stop service, when bound, stops reporting for the signed-out user
					if (ServiceHandler.getHandler() != null)
					{
						try
						{
							// A RemoteException here is only logged, and the sign-out still goes
							// on.
							ServiceHandler.getHandler().send(Message.obtain(null, MessengerService.MSG_LOGOUT));
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
					// finishAffinity closes this activity and the ones below it in its task, and
					// SingleLogin is then started as the new screen.
					activity.finishAffinity();
					Intent intent = new Intent(m_context, SingleLogin.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
		builder.setNegativeButton(m_context.getString(R.string.common_no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// No only closes the dialog, and the current screen stays open.
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}

/*
 * Routes taps on a navigation drawer's rows to screens, choosing the target from the tapped row's
 * tag and a module number read from app settings. A tap first reaches onItemClick, which stores
 * the row's tag in the shared strTag field. If that tag names the current screen, it closes the
 * drawer; otherwise it hands off to selectedItem. selectedItem matches the tag against the menu
 * for the active module, then either starts an Intent that carries the module number or, for the
 * logout row, shows a logout alert. The Context given to either constructor is cast to Activity,
 * so it must be one.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotec.unicampus.ApplyLeaveActivity;
import com.zenvotec.unicampus.Attendance1;
import com.zenvotec.unicampus.CCESchedule;
import com.zenvotec.unicampus.Communication;
import com.zenvotec.unicampus.Events;
import com.zenvotec.unicampus.FeeDetails;
import com.zenvotec.unicampus.Feedback;
import com.zenvotec.unicampus.HomeWork;
import com.zenvotec.unicampus.LeaveApproval;
import com.zenvotec.unicampus.ManageStaffDetailsActivity;
import com.zenvotec.unicampus.ManageStudentAttendanceActivity;
import com.zenvotec.unicampus.ManageStudentDetailsActivity;
import com.zenvotec.unicampus.Messages;
import com.zenvotec.unicampus.NoticeActivity;
import com.zenvotec.unicampus.OnlineClasses;
import com.zenvotec.unicampus.Profile;
import com.zenvotec.unicampus.R;
import com.zenvotec.unicampus.Schedule;
import com.zenvotec.unicampus.SingleLogin;
import com.zenvotec.unicampus.StaffHomework;
import com.zenvotec.unicampus.StudentPhotoUploading;
import com.zenvotec.unicampus.TimeTable;
import com.zenvotec.unicampus.TrackingActivity;
import com.zenvotec.unicampus.UpdateLocation;
import com.zenvotec.unicampus.ViewEnquiries;
import com.zenvotec.unicampus.attendance.AttendanceModule;
import com.zenvotec.unicampus.attendance.AttendanceModulebatchregular;
import com.zenvotec.unicampus.fee.FeeModule;
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

/**
 * The module is read once at construction, so a later change to the stored MODULE setting only
 * reaches listeners built afterwards.
 */
public class ClickItemListener implements AdapterView.OnItemClickListener {

    /**
     * When true, the current screen stays open under the new one; when false, selectedItem
     * finishes it after starting the target.
     */
    boolean m_bdashboard = false;
    /**
     * Closed on a repeat tap and before logout; selectedItem checks it for null before closing.
     */
    DrawerGarment m_drawerGarment;
    public static final int LOGOUT=1000;
    Context context;
    /**
     * Tag of the screen that owns the drawer. It stays empty with the first constructor, so there
     * every row with a non-empty tag navigates.
     */
    String m_straCurrentTag="";
    int nCurrent;

    /**
     * Values 0, 6 and 11 each get their own menu, 1 and 3 share one, and any other value falls to
     * the directions-only menu.
     */
    int nModule=0;
    /**
     * Written by onItemClick and read throughout selectedItem, so calling selectedItem on its own
     * uses the last tapped tag, or the empty string before any tap.
     */
    String strTag="";

    AppSettings m_appSettings;
    AlertClass m_Alert;
    /**
     * For screens that pass no tag of their own; the current tag stays empty and nCurrent keeps
     * its default of 0.
     */
    public ClickItemListener(Context context, boolean bDashboard, DrawerGarment drawerGarment) {
        this.m_bdashboard = bDashboard;
        this.m_drawerGarment = drawerGarment;
        this.context = context;

        m_Alert=new AlertClass(this.context);
        m_appSettings=new AppSettings(this.context);

        nModule=m_appSettings.getModule("MODULE");

    }

    /**
     * Same setup as the first constructor, plus the owning screen's tag, so tapping that screen's
     * own row only closes the drawer.
     */
    public ClickItemListener(Context context, boolean bDashboard, DrawerGarment drawerGarment,int nvalue,String straCurrentTag) {
        this.nCurrent=nvalue;
        this.m_bdashboard = bDashboard;
        this.context = context;
        this.m_drawerGarment = drawerGarment;
        this.m_straCurrentTag=straCurrentTag;

        m_Alert=new AlertClass(this.context);
        m_appSettings=new AppSettings(this.context);

        nModule=m_appSettings.getModule("MODULE");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows carry their label string as a String tag, and that label is what selectedItem
        // compares against resource strings.
        strTag = (String) view.getTag();
        // The comparison ignores case, like every one in selectedItem: a current tag of "events"
        // and a tapped tag of "Events" close the drawer instead of relaunching the screen.
        if (!m_straCurrentTag.equalsIgnoreCase(strTag)) {
            selectedItem((Activity) context, position);
        } else {
            m_drawerGarment.closeDrawer();
        }
    }


    /**
     * The first matching branch in the active module's menu picks the target class. A row that
     * matches nothing leaves intent null, so nothing happens unless the tag is logout.
     */
    public void selectedItem(Activity activity, int position) {

        // Stays null for logout and unmatched rows, and that null is what routes control to the
        // else branch at the end.
        Intent intent=null;

        // Each module value has its own menu, matched against the same string resources the menu
        // items use as tags. Modules 1 and 3 share one menu, and any value not handled below only
        // offers directions.
        // Every role's drawer has the Alerts row.
        if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_al))) {
            intent = new Intent(activity, Messages.class);
        } else if(nModule==0){

            /**
             * Parent slider menu; tags are string resource values
             */
             if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_al))) {
                intent = new Intent(activity, Messages.class);
            } else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_hw))) {
                intent = new Intent(activity, HomeWork.class);
            } else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_fd))) {
                intent = new Intent(activity, FeeDetails.class);
            } else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ev))) {
                intent = new Intent(activity, Events.class);
            } else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_at))) {
                intent = new Intent(activity, Attendance1.class);
            } else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_tt))) {
                intent = new Intent(activity, TimeTable.class);
            }
            // A separate if, outside the chain above. The exam row opens CCESchedule when
            // BOARD_TYPE equals CBSE in any case, and Schedule for any other value.
            if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ex))) {
                if (m_appSettings.getAppSetting("BOARD_TYPE").equalsIgnoreCase("CBSE")) {
                    intent = new Intent(activity, CCESchedule.class);
                } else {
                    intent = new Intent(activity, Schedule.class);
                }
            }

            // A new chain, so it is tested even after an earlier match in this block; a tag
            // matching here would replace any intent set above.
            if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_fb))) {
                intent = new Intent(activity, Feedback.class);
            } else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ma))) {
                intent = new Intent(activity, Profile.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.transport))) {
                 intent = new Intent(activity, TrackingActivity.class);
             }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_notice))) {
                 intent = new Intent(activity, NoticeActivity.class);
             }
        }else if(nModule==6){
            // In module 6, homework opens StaffHomework rather than HomeWork as in module 0, and
            // only this menu offers leave applications and online classes.
            if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ev))){
                intent=new Intent(activity,Events.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_sat))){
                // Any casing of "true" picks the batch-regular screen. For example, module 6, the
                // attendance row and a setting of "TRUE" open AttendanceModulebatchregular; any
                // other value opens AttendanceModule.
                if (m_appSettings.getAppSetting("HOURLY_ATTENADANCE").equalsIgnoreCase("true")){
                    intent=new Intent(activity, AttendanceModulebatchregular.class);
                }else {
                    intent=new Intent(activity, AttendanceModule.class);
                }
            } else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ma))) {
                 intent=new Intent(activity,Profile.class);
             }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_hw))) {
                intent = new Intent(activity, StaffHomework.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_apply_leave))) {
                intent = new Intent(activity, ApplyLeaveActivity.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_notice))) {
                 intent = new Intent(activity, NoticeActivity.class);
             }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ol))) {
                 intent = new Intent(activity, OnlineClasses.class);
             }
        }
        else if(nModule==11){
            /**
             * Chairman menu
             */

            if (strTag.equalsIgnoreCase(activity.getString(R.string.analytics))){
                // Events is matched against R.string.events here, not txt_dash_ev as in the other
                // menus, so the row tag must use that string.
                intent=new Intent(activity, Analytics.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.events))){
                intent=new Intent(activity, Events.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ma))){
                intent=new Intent(activity,Profile.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.myinstitute))){
                intent=new Intent(activity, MyInstitute.class);
            }
            else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_fm))){
                intent=new Intent(activity,FeeModule.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.transport))){
                intent=new Intent(activity,TrackingActivity.class);
            }

        }else if(nModule==1 || nModule==3){
            // Modules 1 and 3 share this menu, where the attendance row opens
            // ManageStudentAttendanceActivity rather than the attendance modules that module 6
            // uses.
            if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_upload_photo))){
                intent=new Intent(activity,StudentPhotoUploading.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ev))){
                intent=new Intent(activity, Events.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_fm))){
                intent=new Intent(activity,FeeModule.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ma))){
                intent=new Intent(activity,Profile.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.communication))){
                intent=new Intent(activity,Communication.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.transport))){
                intent=new Intent(activity,TrackingActivity.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.analytics))){
                intent=new Intent(activity,Analytics.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_la))){
                intent=new Intent(activity,LeaveApproval.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_sd))){
                intent=new Intent(activity,ManageStudentDetailsActivity.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_td))){
                intent=new Intent(activity,ManageStaffDetailsActivity.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_sat))){
                intent=new Intent(activity,ManageStudentAttendanceActivity.class);
            }else if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_ve))){
                intent=new Intent(activity,ViewEnquiries.class);
            }
        }else {
             // Fallback for any other module value, such as 2 or 5: only the directions row opens
             // a screen.
             if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_slide_dr))) {
                intent = new Intent(activity, UpdateLocation.class);
            }
        }

        if(intent!=null){

            intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes the module on to the target, so for the attendance example above the target
            // receives MODULE 6.
            intent.putExtra("MODULE",nModule);
            activity.startActivity(intent);

            // With finish, the drawer's screen is replaced rather than stacked; dashboards pass
            // true and stay behind the new screen.
            if (!m_bdashboard) {
                activity.finish();
            }
            // The drawer is closed here only when USER_TYPE equals DRIVER in any case; a null
            // setting skips the check.
            String UserTypr = m_appSettings.getAppSetting("USER_TYPE");
            if (UserTypr != null) {
                if (UserTypr.equalsIgnoreCase("DRIVER")) {
                    if (m_drawerGarment != null) {
                        m_drawerGarment.closeDrawer();
                    }
                }
            }
            // Called after startActivity and finish, so the slide applies to this switch of
            // screens.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }else{
            // Logout only arrives here, because no module menu builds an intent for its tag.
            if (strTag.equalsIgnoreCase(activity.getString(R.string.txt_dash_lg))) {
                if(m_drawerGarment!=null)
                    m_drawerGarment.closeDrawer();

                // Delegates the confirm-and-logout flow to AlertClass with the value 1 rather than
                // using logoutAlert in this class.
                m_Alert.LogoutAlert(activity.getResources().getString(R.string.common_alert_logout),1);
            }
        }
    }



    /**
     * Closes the context's activity with the same slide animation that selectedItem uses for
     * forward navigation.
     */
    public void finishActivity() {

        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }



    /**
     * Builds a confirm dialog. Yes closes every activity in the task's affinity, marks IS_LOGIN
     * false and opens SingleLogin; No only dismisses the dialog.
     */
    public void logoutAlert() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.LightThemeSelector));
        adb.setMessage(context.getResources().getString(R.string.common_alert_logout));
        // Back presses and outside taps can't dismiss the dialog, so one of the two buttons must
        // be chosen.
        adb.setCancelable(false);
        adb.setPositiveButton(context.getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                ((Activity) context).finishAffinity();
                // finishAffinity has already run, so the login screen is started after the
                // existing activities are closed.
                Intent intent = new Intent(context, SingleLogin.class);
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Records the logout in stored settings before the login screen is launched.
                m_appSettings.setAppSetting("IS_LOGIN", "false");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // The negative button cancels the dialog without touching settings or the back stack.
        adb.setNegativeButton(context.getResources().getString(R.string.common_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        adb.create();
        adb.show();
    }

}

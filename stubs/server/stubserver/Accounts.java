package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints for sign-in and passwords: user look-ups, OTPs (sent as a stand-in SMS:
 * printed and kept in sms_outbox), OTP checks and password changes.
 */
class Accounts
{
	static final SecureRandom s_random = new SecureRandom();

	static void register(StubServer server)
	{
		Table users = server.table("users");
		Table otps = server.table("otp_requests");

		// Forgot password: the users of a mobile number, or the user of an id.
		server.on("GetUserslistByUIdOrMNum", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> user : users.rows())
			{
				boolean bMatch = r.get("userid").equalsIgnoreCase("NA") ? user.get("Mobile").equals(r.get("mobilenumber"))
						: user.get("UserID").equalsIgnoreCase(r.get("userid"));
				if (bMatch && inPartner(user, r.get("PartnerId")))
				{
					rows.add(Json.row("Name", user.get("Name"), "UserId", user.get("UserID"), "Mobile", user.get("Mobile")));
				}
			}
			return Json.tables("Table", rows);
		});

		server.on("GenerateOTP", r -> {
			Map<String, String> user = user(users, r.get("userid"), r.get("PartnerId"));
			if (user == null)
			{
				return Json.status("Invalid User Id");
			}
			String strRequestId = "" + otps.nextId("RequestId");
			String strOTP = String.format("%06d", s_random.nextInt(1000000));
			otps.insert("RequestId", strRequestId, "UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"),
					"Mobile", user.get("Mobile"), "OTP", strOTP, "Status", "Sent");
			sms(server, user.get("Mobile"), "Your Request ID is " + strRequestId + " and Password is " + strOTP + ".Please do not share it.");
			return Json.tables("Table1", List.of(Json.row("status", "success", "RequestId", strRequestId, "Mobile", user.get("Mobile"))));
		});

		server.on("ValidateOTP", r -> {
			Map<String, String> request = otps.first("RequestId", r.get("RequestId"), "UserID", r.get("userid"));
			if (request == null || !request.get("Status").equals("Sent") || !request.get("OTP").equals(r.get("OTPPassWord")))
			{
				return Json.status("Invalid OTP");
			}
			request.put("Status", "Validated");
			return Json.status("OTP Validated Sucessfully");
		});

		// A new password after a validated OTP request.
		server.on("FGTPwdChange", r -> {
			Map<String, String> request = otps.first("RequestId", r.get("RequestId"), "UserID", r.get("userid"), "Status", "Validated");
			Map<String, String> user = user(users, r.get("userid"), r.get("PartnerId"));
			if (request == null || user == null || r.get("newpassWord").isEmpty())
			{
				return Json.status("Invalid Request");
			}
			request.put("Status", "Used");
			user.put("Password", r.get("newpassWord"));
			return Json.status("Password changed successfully");
		});
	}

	/** The user with the id, in the partner when one is given. */
	static Map<String, String> user(Table users, String strUserId, String strPartnerId)
	{
		for (Map<String, String> user : users.where("UserID", strUserId))
		{
			if (inPartner(user, strPartnerId))
			{
				return user;
			}
		}
		return null;
	}

	static boolean inPartner(Map<String, String> row, String strPartnerId)
	{
		return strPartnerId.isEmpty() || row.get("PartnerID").equalsIgnoreCase(strPartnerId);
	}

	/** The stand-in for the SMS gateway: the text is printed and kept. */
	static void sms(StubServer server, String strMobile, String strText)
	{
		server.table("sms_outbox").insert("Mobile", strMobile, "Text", strText);
		System.out.println("[stand-in SMS] to " + strMobile + ": " + strText);
	}
}

package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints for sign-in and passwords: user look-ups, OTPs (sent as a stand-in SMS:
 * printed and kept in sms_outbox), OTP checks and password changes.
 *
 * Sign-in with a password: IntiateLogin hands out a new random session (login_sessions); the app
 * then sends securedpwd = Base64(SHA-256(password)) and sessionwithsecpwd =
 * Base64(SHA-256(session + securedpwd)). A user's password is the plain Password of users, unless
 * ChangeLogin or FGTPwdChange (which only know the new password's hash) has put a hash in
 * password_hashes.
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

		// A new password, as its hash, after a validated OTP request.
		server.on("FGTPwdChange", r -> {
			Map<String, String> request = otps.first("RequestId", r.get("RequestId"), "UserID", r.get("userid"), "Status", "Validated");
			Map<String, String> user = user(users, r.get("userid"), r.get("PartnerId"));
			if (request == null || user == null || r.get("newpassWord").isEmpty())
			{
				return Json.status("Invalid Request");
			}
			request.put("Status", "Used");
			server.table("password_hashes").delete("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"));
			server.table("password_hashes").insert("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"), "PasswordHash", r.get("newpassWord"));
			return Json.status("Password changed successfully");
		});

		Table partners = server.table("partners");
		Table years = server.table("academic_years");
		Table sessions = server.table("login_sessions");

		// The accounts of a mobile number, each with its school. Name tells the accounts apart in
		// the app's pick list (it keys them by Name), so it carries the school's name too.
		server.on("GetUsersListByNo", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> user : users.where("Mobile", r.get("MobileNo")))
			{
				Map<String, String> partner = partners.first("PartnerID", user.get("PartnerID"));
				if (partner != null)
				{
					rows.add(Json.row("UserID", user.get("UserID"), "Partnerid", partner.get("PartnerID"), "PartnerName", partner.get("PartnerName"),
							"PartnerUserId", user.get("PartnerUserId"), "shortname", partner.get("shortname"),
							"WebSiteHeaderLogo", partner.get("WebSiteHeaderLogo"), "Name", user.get("Name") + " (" + partner.get("PartnerName") + ")"));
				}
			}
			return Json.tables("Table", rows);
		});

		// The partner's academic years, the latest first.
		server.on("GetAcyears", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> year : years.where("PartnerID", r.get("PartnerID")))
			{
				rows.add(Json.row("AcademicYearID", year.get("AcademicYearID"), "FromDate", year.get("FromDate"), "ToDate", year.get("ToDate")));
			}
			rows.sort((a, b) -> Integer.parseInt(b.get("AcademicYearID")) - Integer.parseInt(a.get("AcademicYearID")));
			return Json.tables("Table", rows);
		});

		// Sign-in with the OTP of a GenerateOTP request: "Sucess::module::userType::appVersion::forceUpdate",
		// and for a partner's super admin "::ismainbranch" ("0" for the main branch).
		server.on("SAdminValidateOTP", r -> {
			Map<String, String> request = otps.first("RequestId", r.get("RequestId"), "UserID", r.get("userid"));
			Map<String, String> user = user(users, r.get("userid"), r.get("PartnerId"));
			if (request == null || user == null || !request.get("PartnerID").equalsIgnoreCase(user.get("PartnerID"))
					|| !request.get("Status").equals("Sent") || !request.get("OTP").equals(r.get("OTPPassWord")))
			{
				return Json.status("Invalid OTP");
			}
			request.put("Status", "Used");
			String strStatus = "Sucess::" + signIn(server, user);
			if (user.get("UserType").equalsIgnoreCase("USER_PARTNER"))
			{
				Map<String, String> branch = server.table("partner_branches").first("PartnerID", user.get("PartnerID"));
				strStatus += "::" + (branch == null ? "0" : branch.get("ParentPartnerID"));
			}
			return Json.status(strStatus);
		});

		// A new session for the user at the partner; any earlier one ends.
		server.on("IntiateLogin", r -> {
			byte[] random = new byte[16];
			s_random.nextBytes(random);
			StringBuilder strSession = new StringBuilder();
			for (byte b : random)
			{
				strSession.append(String.format("%02x", b));
			}
			sessions.delete("UserID", r.get("UserId"), "PartnerID", r.get("PartnerID"));
			sessions.insert("UserID", r.get("UserId"), "PartnerID", r.get("PartnerID"), "JsessionId", strSession.toString());
			return Json.tables("Table1", List.of(Json.row("JsessionId", strSession.toString())));
		});

		// Sign-in with user id and password: "true::module::userType::appVersion::forceUpdate::modules", the modules
		// being the user's AccessModules in home_profiles (the ones GetUserProfile sends too).
		server.on("AppStudentLogin", r -> {
			Map<String, String> user = user(users, r.get("userId"), r.get("partnerId"));
			if (user == null || !passwordMatches(server, user, r.get("securedpwd"), r.get("sessionwithsecpwd")))
			{
				return Json.status("Invalid username or password");
			}
			Map<String, String> profile = server.table("home_profiles").first("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"));
			return Json.status("true::" + signIn(server, user) + "::" + (profile == null ? "" : profile.get("AccessModules")));
		});

		// A password change while signed in: the old and new passwords' hashes, each also with the session.
		server.on("ChangeLogin", r -> {
			Map<String, String> user = user(users, r.get("userId"), r.get("partnerId"));
			if (user == null || !passwordMatches(server, user, r.get("ovalsecuredpwd"), r.get("ovalsessionwithsecpwd")))
			{
				return Json.status("Old password is incorrect");
			}
			Map<String, String> session = sessions.first("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"));
			if (r.get("nvalsecuredpwd").isEmpty() || !hash(session.get("JsessionId") + r.get("nvalsecuredpwd")).equals(r.get("nvalsessionwithsecpwd")))
			{
				return Json.status("Invalid new password");
			}
			Table hashes = server.table("password_hashes");
			hashes.delete("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"));
			hashes.insert("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"), "PasswordHash", r.get("nvalsecuredpwd"));
			return Json.status("Password changed successfully");
		});
	}

	/**
	 * "module::userType::appVersion::forceUpdate" of a user who signs in, as both sign-in replies
	 * carry it; the version is the one the user's school announces (home_schools, as the profile).
	 */
	static String signIn(StubServer server, Map<String, String> user)
	{
		Map<String, String> school = server.table("home_schools").first("PartnerID", user.get("PartnerID"));
		return user.get("Module") + "::" + user.get("UserType") + "::" + (school == null ? "1.0" : school.get("VersionNo")) + "::"
				+ (school == null ? "no" : school.get("IsForceUpdate"));
	}

	/**
	 * Whether the hash of the password the app sent is the user's, and was sent with the user's
	 * current session.
	 */
	static boolean passwordMatches(StubServer server, Map<String, String> user, String strSecuredPwd, String strSessionWithSecPwd)
	{
		Map<String, String> stored = server.table("password_hashes").first("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"));
		String strHash = stored != null ? stored.get("PasswordHash") : hash(user.get("Password"));
		Map<String, String> session = server.table("login_sessions").first("UserID", user.get("UserID"), "PartnerID", user.get("PartnerID"));
		return session != null && strHash.equals(strSecuredPwd) && hash(session.get("JsessionId") + strSecuredPwd).equals(strSessionWithSecPwd);
	}

	/** Base64 of the SHA-256 of the text, as the app hashes passwords. */
	static String hash(String strText)
	{
		try
		{
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(strText.getBytes(StandardCharsets.UTF_8)));
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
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

package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in endpoints for: Fees and payments. A student's dues are the rows of fee_dues (one per
 * fee head, keyed by AdmissionNo, PartnerID and AcademicYearID); what is paid on a due is the sum
 * of its successful fee_payments. Offline payments (SaveFeePaymentDetails) are recorded at once.
 * Online payments are first registered as pending in fee_online_payments (the gateways' merchant
 * details are in fee_gateways); only a gateway answer that says the payment succeeded, posted
 * back by the app, records them as paid. fee_dues.Status is "pending" while a concession on the
 * due awaits approval: such dues are not collected at the counter.
 */
class Fees
{
	static final String NO_DATA = "Oops! No data found!";

	static void register(StubServer server)
	{
		Table students = server.table("students");
		Table classes = server.table("classes");
		Table sections = server.table("sections");
		Table dues = server.table("fee_dues");
		Table payments = server.table("fee_payments");
		Table online = server.table("fee_online_payments");
		Table gateways = server.table("fee_gateways");
		Table banks = server.table("fee_banks");

		// The dues with a balance, oldest first. Rows carry what FeeDetails reads (HeadAmount,
		// AmountPaid, Duedate, FineAmount, PGMId, pgtype, ...) and what FeeModule reads
		// (TotalAmount "head:balance", actualamount, FeeFor, Status, Classname, Sectionname).
		server.on("LoadFeeDueDetailsByAdmNo", r -> {
			Map<String, String> student = students.first("AdmissionNo", r.get("AdminNo"), "PartnerID", r.get("PartnerID"));
			if (student == null)
			{
				return NO_DATA;
			}
			List<Map<String, String>> studentDues = dues.where("AdmissionNo", student.get("AdmissionNo"), "PartnerID", r.get("PartnerID"),
					"AcademicYearID", r.get("AcademicYearID"));
			if (studentDues.isEmpty())
			{
				return NO_DATA;
			}
			Map<String, String> cls = classes.first("PartnerID", student.get("PartnerID"), "ClassId", student.get("ClassId"));
			Map<String, String> section = sections.first("PartnerID", student.get("PartnerID"), "ClassId", student.get("ClassId"),
					"SectionId", student.get("SectionId"));
			studentDues.sort(Comparator.comparing(due -> date(due.get("Duedate"))));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> due : studentDues)
			{
				double dPaid = paid(payments, due);
				double dBalance = number(due.get("HeadAmount")) - dPaid;
				if (dBalance <= 0.005)
				{
					continue;
				}
				Map<String, String> gateway = gateways.first("PartnerID", due.get("PartnerID"), "PGMId", due.get("PGMId"));
				rows.add(Json.row("FeeDueID", due.get("FeeDueID"), "HeadID", due.get("HeadID"), "HeadName", due.get("HeadName"),
						"FeeFor", due.get("FeeFor"), "Duedate", due.get("Duedate"), "HeadAmount", money(number(due.get("HeadAmount"))),
						"actualamount", money(number(due.get("HeadAmount"))), "AmountPaid", money(dPaid),
						"TotalAmount", due.get("HeadName") + ":" + money(dBalance), "FineAmount", due.get("FineAmount"),
						"PGMId", due.get("PGMId"), "pgtype", gateway != null ? gateway.get("pgtype") : "", "Status", due.get("Status"),
						"Studentname", student.get("StudentName"), "Classname", cls != null ? cls.get("ClassName") : "",
						"Sectionname", section != null ? section.get("SectionName") : ""));
			}
			return Json.tables("Table1", rows);
		});

		// Successful payments of a student, one row per fee head: by UserId (the student's
		// screen) or by AdminNo (the admin's payment history).
		server.on("GetFeePayments", r -> {
			Map<String, String> student = !r.get("AdminNo").isEmpty() ? students.first("AdmissionNo", r.get("AdminNo"), "PartnerID", r.get("partnerId"))
					: students.first("UserID", r.get("UserId"), "PartnerID", r.get("partnerId"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (student != null)
			{
				for (Map<String, String> payment : payments.where("AdmissionNo", student.get("AdmissionNo"), "PartnerID", r.get("partnerId"),
						"AcademicYearID", r.get("acdemicId"), "Status", "Success"))
				{
					rows.add(Json.row("PaymentDetailsID", payment.get("PaymentDetailsID"), "ReceiptNo", payment.get("ReceiptNo"),
							"FeeHeadName", payment.get("FeeHeadName"), "PaidAmount", money(number(payment.get("PaidAmount"))),
							"FinePaid", money(number(payment.get("FinePaid"))), "LastPaidDate", payment.get("LastPaidDate"),
							"ModeOfPayment", payment.get("ModeOfPayment"), "remarks", payment.get("remarks")));
				}
			}
			return Json.tables("Table1", rows);
		});

		// Each student of the class and section with the balance of all their dues of the year.
		server.on("ClassWiseFeeDues", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> student : students.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId")))
			{
				double dBalance = 0;
				for (Map<String, String> due : dues.where("AdmissionNo", student.get("AdmissionNo"), "PartnerID", r.get("PartnerID"),
						"AcademicYearID", r.get("AcademicYearID")))
				{
					dBalance += Math.max(0, number(due.get("HeadAmount")) - paid(payments, due));
				}
				rows.add(Json.row("Admission No", student.get("AdmissionNo"), "Student Name", student.get("StudentName"),
						"Roll No", student.get("RollNo"), "Fee Due", money(dBalance)));
			}
			return Json.tables("Table1", rows);
		});

		server.on("LoadStudentNames", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> student : students.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId")))
			{
				rows.add(Json.row("Student Name", student.get("StudentName"), "Admission No", student.get("AdmissionNo")));
			}
			return Json.tables("Table1", rows);
		});

		server.on("LoadBanks", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> bank : banks.where("PartnerID", r.get("PartnerID")))
			{
				rows.add(Json.row("BankDetails", bank.get("BankDetails"), "Acc_Number", bank.get("Acc_Number")));
			}
			return Json.tables("Table1", rows);
		});

		// An offline payment taken by the admin: recorded at once. Items come as
		// "HeadID-FeeDueID-amount" joined by "$" (FeePayment), or as HeadID, FeeDueID and Amount
		// (FeeModule's older panel). The reply's Status is "receiptnumber-<n>" on success.
		server.on("SaveFeePaymentDetails", r -> {
			Map<String, String> student = students.first("AdmissionNo", r.get("admissionno"), "PartnerID", r.get("PartnerID"));
			if (student == null)
			{
				return Json.tables("Table1", List.of(Json.row("Status", "Failed: no student with admission number " + r.get("admissionno"))));
			}
			List<String[]> items = new ArrayList<String[]>();
			if (!r.get("Feeheadidueidpayingamount").isEmpty())
			{
				for (String strItem : r.get("Feeheadidueidpayingamount").split("\\$"))
				{
					items.add(strItem.split("-"));
				}
			}
			else
			{
				items.add(new String[] { r.get("HeadID"), r.get("FeeDueID"), r.get("Amount") });
			}
			List<Map<String, String>> itemDues = new ArrayList<Map<String, String>>();
			List<Double> amounts = new ArrayList<Double>();
			for (String[] item : items)
			{
				Map<String, String> due = item.length >= 3 ? dues.first("FeeDueID", item[1], "HeadID", item[0], "AdmissionNo", student.get("AdmissionNo"),
						"PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID")) : null;
				double dAmount = item.length >= 3 ? number(item[2]) : 0;
				if (due == null)
				{
					return Json.tables("Table1", List.of(Json.row("Status", "Failed: unknown fee due " + String.join("-", item))));
				}
				if (dAmount > number(due.get("HeadAmount")) - paid(payments, due) + 0.005)
				{
					return Json.tables("Table1", List.of(Json.row("Status", "Failed: " + due.get("HeadName") + " is paid more than its due")));
				}
				if (dAmount > 0)
				{
					itemDues.add(due);
					amounts.add(dAmount);
				}
			}
			if (itemDues.isEmpty())
			{
				return Json.tables("Table1", List.of(Json.row("Status", "Failed: no amount to pay")));
			}
			String strReceipt = nextReceipt(payments, online);
			for (int i = 0; i < itemDues.size(); i++)
			{
				Map<String, String> due = itemDues.get(i);
				payments.insert("PaymentDetailsID", "" + payments.nextId("PaymentDetailsID"), "ReceiptNo", strReceipt,
						"PartnerID", due.get("PartnerID"), "AcademicYearID", due.get("AcademicYearID"), "AdmissionNo", due.get("AdmissionNo"),
						"FeeDueID", due.get("FeeDueID"), "HeadID", due.get("HeadID"), "FeeHeadName", due.get("HeadName"),
						"PaidAmount", money(amounts.get(i)), "FinePaid", "0", "LastPaidDate", r.get("DateOfPayment"),
						"ModeOfPayment", r.get("ModeOfPayment"), "PaidBy", r.get("PaidBy"), "AccNo", r.get("AccNo"),
						"remarks", r.get("Remarks"), "Status", "Success");
			}
			return Json.tables("Table1", List.of(Json.row("Status", "receiptnumber-" + strReceipt)));
		});

		// Registers a pending online payment (PaymentOptions: Paytm by ...ByPG, Easebuzz by
		// ...GenericPGMID; Onepay: HDFC 1Pay by ...GenericPGMID) and answers the gateway's
		// merchant details and the order.
		server.on("SaveGatewayFeePaymentDetailsByPG", r -> register(r, gateways.first("PartnerID", r.get("PartnerID"), "pgtype", "PAYTM"),
				students, dues, payments, online));
		server.on("SaveGatewayFeePaymentDetailsbyGenericPGMID", r -> register(r, gateways.first("PartnerID", r.get("PartnerID"), "PGMId", r.get("pgmid")),
				students, dues, payments, online));

		// The gateway's answer, posted back by the app: Paytm's fields (STATUS TXN_SUCCESS or
		// TXN_FAILURE, RESPMSG, TXNID) or the Easebuzz kit's (status "success" or other,
		// error_Message, txnid). Only a success records the payment as paid.
		server.on("SaveGatewayResponseDetailsPaytm", r -> {
			String strResponse = response(r);
			return answer(r, strResponse, "TXN_SUCCESS".equalsIgnoreCase(field(strResponse, "STATUS")), field(strResponse, "TXNID"),
					field(strResponse, "RESPMSG"), dues, payments, online);
		});
		server.on("SaveGatewayResponseDetailsGeneric", r -> {
			String strResponse = response(r);
			return answer(r, strResponse, "success".equalsIgnoreCase(field(strResponse, "status")), field(strResponse, "txnid"),
					field(strResponse, "error_Message"), dues, payments, online);
		});
	}

	/**
	 * Items "HeadID-FeeDueID-amount-0-fine-fine" joined by "#": each must be a due of the student,
	 * and its amount at most the balance plus the fine it names; the amounts must add up to Amount.
	 */
	static String register(Request r, Map<String, String> gateway, Table students, Table dues, Table payments, Table online)
	{
		Map<String, String> student = students.first("AdmissionNo", r.get("admissionno"), "PartnerID", r.get("PartnerID"));
		if (student == null)
		{
			return "Invalid admission number " + r.get("admissionno");
		}
		if (gateway == null)
		{
			return "Merchant Details Not Available";
		}
		double dTotal = 0;
		for (String strItem : r.get("Feeheadidueidpayingamount").split("#"))
		{
			String[] item = strItem.split("-");
			Map<String, String> due = item.length >= 3 ? dues.first("FeeDueID", item[1], "HeadID", item[0], "AdmissionNo", student.get("AdmissionNo"),
					"PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID")) : null;
			if (due == null)
			{
				return "Invalid fee details " + strItem;
			}
			double dAmount = number(item[2]);
			double dFine = item.length >= 5 ? number(item[4]) : 0;
			if (dAmount <= 0 || dAmount > number(due.get("HeadAmount")) - paid(payments, due) + dFine + 0.005)
			{
				return "Invalid amount " + item[2] + " for " + due.get("HeadName");
			}
			dTotal += dAmount;
		}
		if (Math.abs(dTotal - number(r.get("Amount"))) > 0.005)
		{
			return "Amount " + r.get("Amount") + " does not match the fee heads (" + money(dTotal) + ")";
		}
		String strPaymentId = "" + online.nextId("PaymentId");
		String strTxnId = "" + (700000 + Integer.parseInt(strPaymentId));
		String strReceipt = nextReceipt(payments, online);
		String strAmount = money(dTotal);
		String strChecksum = hmac(gateway.get("MerchantKey"), gateway.get("MerchantID") + "|" + strTxnId + "|" + strAmount);
		String strAccessKey = hmac(gateway.get("MerchantKey"), "access|" + strTxnId).replaceAll("[^A-Za-z0-9]", "");
		online.insert("PaymentId", strPaymentId, "PaymentTransactionID", strTxnId, "PartnerID", r.get("PartnerID"),
				"AcademicYearID", r.get("AcademicYearID"), "AdmissionNo", student.get("AdmissionNo"), "UserID", r.get("AdminUserId"),
				"PGMId", gateway.get("PGMId"), "pgtype", gateway.get("pgtype"), "Amount", strAmount,
				"Feeheadidueidpayingamount", r.get("Feeheadidueidpayingamount"), "DateOfPayment", r.get("DateOfPayment"),
				"generatedReceiptNo", strReceipt, "pgrequestid", "REQ" + strTxnId, "pgTransactionID", "PGT" + strTxnId,
				"AccessKey", strAccessKey, "Status", "pending", "Response", "");

		Map<String, Object> merchant = new LinkedHashMap<String, Object>();
		merchant.put("PartnerMerchantID", gateway.get("PartnerMerchantID"));
		merchant.put("MerchantID", gateway.get("MerchantID"));
		merchant.put("LoginID", gateway.get("LoginID"));
		merchant.put("PaymentGatewayType", gateway.get("pgtype"));
		merchant.put("BankID", gateway.get("BankID"));
		merchant.put("BankDetails", gateway.get("BankDetails"));
		merchant.put("Acc_Number", gateway.get("Acc_Number"));
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("PaymentId", strPaymentId);
		order.put("generatedReceiptNo", strReceipt);
		order.put("pgTransactionID", "PGT" + strTxnId);
		order.put("pgrequestid", "REQ" + strTxnId);
		order.put("PaymentTransactionID", strTxnId);
		order.put("MerchantID", gateway.get("MerchantID"));
		order.put("paytmChecksum", strChecksum);
		order.put("channelId", gateway.get("channelId"));
		order.put("website", gateway.get("website"));
		order.put("industryTypeId", gateway.get("industryTypeId"));
		order.put("mercunqref", strPaymentId);
		order.put("txnAmount", strAmount);
		order.put("pgtype", gateway.get("pgtype"));
		if (gateway.get("pgtype").equalsIgnoreCase("EASEBUZZ"))
		{
			Map<String, Object> token = new LinkedHashMap<String, Object>();
			token.put("data", strAccessKey);
			order.put("txtToken", token);
		}
		if (gateway.get("pgtype").equalsIgnoreCase("HDFC1PAY"))
		{
			order.put("MerchantKey", gateway.get("MerchantKey"));
			order.put("callbackurl", "https://pay.campus.example/CloudPGPayService.svc/OnepayResponse/?txnId=" + strTxnId);
		}
		else
		{
			order.put("callbackurl", "https://pay.example/CloudPGPayService.svc/PaymentResponse/?ORDER_ID=" + strTxnId);
		}
		return "{\"Table\":[" + object(merchant) + "],\"Table1\":[" + object(order) + "]}";
	}

	/**
	 * Settles the pending payment Paymentid: a success adds a fee_payments row per fee head (the
	 * part above the balance counts as fine), anything else marks it failed. The reply is what
	 * PaymentOptions reads: ErrorCode, ErrorDescription, Referencenumber.
	 */
	static String answer(Request r, String strResponse, boolean bSuccess, String strGatewayTxnId, String strMessage, Table dues, Table payments,
			Table online)
	{
		Map<String, String> pending = online.first("PaymentId", r.get("Paymentid"), "PartnerID", r.get("PartnerID"));
		if (pending == null)
		{
			return reply("1", "Unknown payment " + r.get("Paymentid"), "");
		}
		if (!pending.get("Status").equals("pending"))
		{
			return reply("2", "This payment was already answered: " + pending.get("Status"), pending.get("generatedReceiptNo"));
		}
		pending.put("Response", strResponse);
		if (!bSuccess)
		{
			pending.put("Status", "failed");
			String strDescription = strMessage.toLowerCase(Locale.ENGLISH).startsWith("payment not made") ? strMessage
					: "Payment not made" + (strMessage.isEmpty() ? "" : ": " + strMessage);
			return reply("1", strDescription, pending.get("PaymentTransactionID"));
		}
		pending.put("Status", "Success");
		String strGatewayName = pending.get("pgtype").equalsIgnoreCase("PAYTM") ? "Paytm" : pending.get("pgtype").equalsIgnoreCase("EASEBUZZ") ? "Easebuzz" : "Online";
		String strRemarks = "Status: Success<br/>" + strGatewayName + " ClientTransactionID:" + pending.get("PaymentTransactionID") + " PGTransactionID:"
				+ (strGatewayTxnId.isEmpty() ? pending.get("pgTransactionID") : strGatewayTxnId);
		for (String strItem : pending.get("Feeheadidueidpayingamount").split("#"))
		{
			String[] item = strItem.split("-");
			Map<String, String> due = dues.first("FeeDueID", item[1], "HeadID", item[0]);
			double dAmount = number(item[2]);
			double dPrincipal = Math.max(0, Math.min(dAmount, number(due.get("HeadAmount")) - paid(payments, due)));
			payments.insert("PaymentDetailsID", "" + payments.nextId("PaymentDetailsID"), "ReceiptNo", pending.get("generatedReceiptNo"),
					"PartnerID", due.get("PartnerID"), "AcademicYearID", due.get("AcademicYearID"), "AdmissionNo", due.get("AdmissionNo"),
					"FeeDueID", due.get("FeeDueID"), "HeadID", due.get("HeadID"), "FeeHeadName", due.get("HeadName"),
					"PaidAmount", money(dPrincipal), "FinePaid", money(dAmount - dPrincipal), "LastPaidDate", pending.get("DateOfPayment"),
					"ModeOfPayment", "Online Payment", "PaidBy", "Parent", "AccNo", "", "remarks", strRemarks, "Status", "Success");
		}
		return reply("0", "Payment successful. Receipt No " + pending.get("generatedReceiptNo"), pending.get("generatedReceiptNo"));
	}

	/**
	 * The Response parameter: the app sends it URL-encoded once more than the others, so it
	 * arrives with "+" for spaces, or still encoded when a client encoded it twice.
	 */
	static String response(Request r)
	{
		String strResponse = r.get("Response");
		if (strResponse.startsWith("%"))
		{
			strResponse = Request.decode(strResponse);
		}
		return strResponse.replace('+', ' ');
	}

	static String reply(String strErrorCode, String strDescription, String strReference)
	{
		return "{\"ErrorCode\":" + Json.quote(strErrorCode) + ",\"ErrorDescription\":" + Json.quote(strDescription) + ",\"Referencenumber\":"
				+ Json.quote(strReference) + "}";
	}

	/** What is paid on a due: its successful payments, without fines. */
	static double paid(Table payments, Map<String, String> due)
	{
		double dPaid = 0;
		for (Map<String, String> payment : payments.where("FeeDueID", due.get("FeeDueID"), "AdmissionNo", due.get("AdmissionNo"), "Status", "Success"))
		{
			dPaid += number(payment.get("PaidAmount"));
		}
		return dPaid;
	}

	/** One more than the largest receipt number given so far, offline or online. */
	static String nextReceipt(Table payments, Table online)
	{
		return "" + Math.max(payments.nextId("ReceiptNo"), online.nextId("generatedReceiptNo"));
	}

	static double number(String strValue)
	{
		try
		{
			return Double.parseDouble(strValue.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}

	/** An amount without trailing zeros: 12000, 12.5. */
	static String money(double dValue)
	{
		BigDecimal value = BigDecimal.valueOf(dValue).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return value.signum() == 0 ? "0" : value.toPlainString();
	}

	/** A due date "MMM dd yyyy" (Jun 15 2026); one that does not parse sorts last. */
	static Long date(String strDate)
	{
		try
		{
			return new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).parse(strDate).getTime();
		}
		catch (ParseException | RuntimeException e)
		{
			return Long.MAX_VALUE;
		}
	}

	/** A string, number or literal field of a flat JSON object; "" when absent. */
	static String field(String strJson, String strName)
	{
		Matcher matcher = Pattern.compile("\"" + Pattern.quote(strName) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(strJson);
		if (!matcher.find())
		{
			return "";
		}
		if (matcher.group(2) == null)
		{
			return matcher.group(1).equals("null") ? "" : matcher.group(1);
		}
		return matcher.group(2).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
	}

	/** A JSON object of string values and nested objects. */
	@SuppressWarnings("unchecked")
	static String object(Map<String, Object> values)
	{
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Object> value : values.entrySet())
		{
			if (json.length() > 1)
			{
				json.append(',');
			}
			json.append(Json.quote(value.getKey())).append(':');
			json.append(value.getValue() instanceof Map ? object((Map<String, Object>) value.getValue())
					: Json.quote(value.getValue() == null ? "" : value.getValue().toString()));
		}
		return json.append('}').toString();
	}

	/** Base64 of HMAC-SHA256: the stand-in's checksums and access keys. */
	static String hmac(String strKey, String strData)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(strKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(strData.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}

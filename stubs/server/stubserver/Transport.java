package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints for: Background and location: a route's stops, bus-stop reports, geocoding.
 * Data: transport_routes and transport_stops (the stops of each route, with latitude and
 * longitude), transport_students (a student's route), route_reports (each stop the app reported),
 * places (the addresses the geocoding service knows).
 */
class Transport
{
	/** A place farther than this, in metres, from the point asked about is not its address. */
	static final double PLACE_REACH = 5000;

	static void register(StubServer server)
	{
		Table stops = server.table("transport_stops");
		Table reports = server.table("route_reports");
		Table places = server.table("places");

		// The stops of a route, in their order, with where each is.
		server.on("GetRouteStops", r -> Json.tables("Table1", stops.where("PartnerID", r.get("PartnerID"), "RouteId", r.get("RouteId"))));

		// The worker reports the stop the device has reached; each report is kept with its time.
		server.on("SendNotificationByLocation", r -> {
			Map<String, String> stop = stops.first("PartnerID", r.get("PartnerID"), "RouteId", r.get("RouteId"), "LocationId", r.get("LocationId"));
			if (stop == null)
			{
				return Json.status("Invalid Location");
			}
			reports.insert("ReportId", String.valueOf(reports.nextId("ReportId")), "PartnerID", r.get("PartnerID"),
					"AcademicYearID", r.get("AcademicYearID"), "RouteId", r.get("RouteId"), "LocationId", r.get("LocationId"),
					"ReportedAt", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
			return Json.status("success");
		});

		// The last stop reported for a route in the partner's year; Table1 is empty before any report.
		server.on("GetRouteLocation", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			List<Map<String, String>> found = reports.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"), "RouteId", r.get("RouteId"));
			if (!found.isEmpty())
			{
				Map<String, String> report = found.get(found.size() - 1);
				Map<String, String> stop = stops.first("PartnerID", report.get("PartnerID"), "RouteId", report.get("RouteId"), "LocationId", report.get("LocationId"));
				rows.add(Json.row("RouteId", report.get("RouteId"), "LocationId", report.get("LocationId"), "LocationName", stop.get("LocationName"),
						"Latitude", stop.get("Latitude"), "Longitude", stop.get("Longitude"), "ReportedAt", report.get("ReportedAt")));
			}
			return Json.tables("Table1", rows);
		});

		// Google's reverse geocoding: the nearest known place to latlng=LAT,LON.
		server.on("/maps/api/geocode/json", r -> {
			String[] latlng = r.get("latlng").split(",");
			double dLat;
			double dLon;
			try
			{
				dLat = Double.parseDouble(latlng[0].trim());
				dLon = Double.parseDouble(latlng[1].trim());
			}
			catch (RuntimeException e)
			{
				return "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
			}
			Map<String, String> nearest = null;
			double dNearest = PLACE_REACH;
			for (Map<String, String> place : places.rows())
			{
				double dDistance = distance(dLat, dLon, Double.parseDouble(place.get("Latitude")), Double.parseDouble(place.get("Longitude")));
				if (dDistance <= dNearest)
				{
					dNearest = dDistance;
					nearest = place;
				}
			}
			if (nearest == null)
			{
				return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
			}
			return "{\"results\":[{\"formatted_address\":" + Json.quote(nearest.get("FormattedAddress"))
					+ ",\"geometry\":{\"location\":{\"lat\":" + nearest.get("Latitude") + ",\"lng\":" + nearest.get("Longitude")
					+ "}}}],\"status\":\"OK\"}";
		});
	}

	/** Great-circle distance in metres. */
	static double distance(double dLat1, double dLon1, double dLat2, double dLon2)
	{
		double dPhi = Math.toRadians(dLat2 - dLat1);
		double dLambda = Math.toRadians(dLon2 - dLon1);
		double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(Math.toRadians(dLat1)) * Math.cos(Math.toRadians(dLat2)) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

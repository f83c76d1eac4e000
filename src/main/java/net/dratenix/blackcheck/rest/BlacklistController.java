/*
 * Checks a hostname against the blacklist service through two endpoints: a POST taking a list of
 * name/value pairs, whose "domain" entry is used, and a GET taking a hostname query parameter.
 * Both return the service's JSON array as a string with status 200, or an empty array "[]" when no
 * hostname is supplied.
 */
package net.dratenix.blackcheck.rest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.dratenix.blackcheck.services.BlacklistService;

import org.json.JSONArray;

@Path("/blacklist")
public class BlacklistController {

    static BlacklistService blacklistService = BlacklistService.INSTANCE;

    @POST
    @Path("/json")
    @Produces("application/json" )
    public Response postCheck(
            final @Context HttpServletRequest request,
            final @Context HttpServletResponse response,
            List<HashMap<String, String>> valuesList) {

        // The form-style pair list is flattened to a map first so the domain can be looked up by
        // name.
        Map<String, String> payload = this.remapInput(valuesList);

        JSONArray jsonArray = new JSONArray();
        String hostname = payload.get("domain");
        if (null != hostname) {
            jsonArray = blacklistService.checkHostName(hostname);
        }

        return Response.status(200).entity(jsonArray.toString()).build();
    }

    @GET
    @Path("/check")
    @Produces("application/json" )
    public Response getCheck(
            final @Context HttpServletRequest request,
            final @Context HttpServletResponse response,
            @QueryParam("hostname") String hostname) {

        JSONArray jsonArray = new JSONArray();
        if (null != hostname) {
            jsonArray = blacklistService.checkHostName(hostname);
        }

        return Response.status(200).entity(jsonArray.toString()).build();
    }

    /**
     * For [{name: domain, value: host1}] the result is {domain=host1}; a repeated name keeps its
     * last value, and a pair lacking name or value throws NullPointerException.
     */
    private Map<String, String> remapInput(List<HashMap<String, String>> valuesList) {
        Map<String, String> payload = new HashMap<>();
        if (valuesList != null) {
            for (HashMap<String, String> item : valuesList) {
                String key = item.get("name").toString();
                String value = item.get("value").toString();
                payload.put(key, value);
            }
        }

        return payload;
    }
}

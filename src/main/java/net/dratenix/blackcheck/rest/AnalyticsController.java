/*
 * Exposes read-only counts from the shared blacklist service over JAX-RS: one for a single domain
 * and one for all entries.
 */
package net.dratenix.blackcheck.rest;

import java.util.Hashtable;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.dratenix.blackcheck.services.BlacklistService;
import net.dratenix.metadao.api.DtoInterface;

@Path("/analytics")
public class AnalyticsController {

    /**
     * Both endpoints share the one service instance held in BlacklistService.INSTANCE.
     */
    static BlacklistService blacklistService = BlacklistService.INSTANCE;

    @GET
    @Path("/domain")
    @Produces("application/json" )
    public Response countByDomain(@QueryParam("domain") String domain) {

        Hashtable resultMap = new Hashtable();

        int count = blacklistService.countByDomain(domain);
        resultMap.put("domain", domain);
        resultMap.put("count", count);
        // The response body is the bare integer count, sent with status 200.
        return Response.status(200).entity(count).build();
    }

    @GET
    @Path("/all")
    @Consumes("application/json")
    @Produces("application/json")
    public Response countAll() {
        List<DtoInterface> resultTable = blacklistService.countAll();

        // The returned DTO list is written as the JSON entity with status 200.
        return Response.status(200).entity(resultTable).build();
    }
}

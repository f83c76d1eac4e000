/*
 * Lets a client create its own user account: a POST of name/value pairs is flattened to a map,
 * validated field by field, and passed to the provisioning service. Every outcome, including
 * failures, is answered with status 200 and a plain text message.
 */
package net.dratenix.blackcheck.rest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.dratenix.blackcheck.selfprovisioning.UserValidationHelper;
import net.dratenix.blackcheck.services.ProvisioningService;

@Path("/provision")
public class SelfProvisioningController {

    static ProvisioningService provisioningService = ProvisioningService.INSTANCE;

    @POST
    @Path("/user")
    @Produces("application/json")
    public Response provisionUser(
            final @Context HttpServletRequest request,
            final @Context HttpServletResponse response,
            List<HashMap<String, String>> valuesList) {

        Map<String, String> payload = this.remapInput(valuesList);

        try {

            String userName = payload.get("username");
            String firstName = payload.get("firstname");
            String lastName = payload.get("lastname");
            String email = payload.get("email");
            String password = payload.get("password");

            // Checks stop at the first failing field, in the order email, first name, surname,
            // password; the username is passed on as sent.
            if (
                    UserValidationHelper.validateEmail(email)
                            && UserValidationHelper.validateFirstName(firstName)
                            && UserValidationHelper.validateSurname(lastName)
                            && UserValidationHelper.validatePassword(password)
            ) {
                provisioningService.provisionUser(email, firstName, lastName, userName, password);
                return Response.status(200).entity("inserted").build();
            }
        } catch (Exception e) {
            // Any exception from validation or provisioning is turned into its message text as the
            // response body.
            return Response.status(200).entity(e.getMessage()).build();
        }

        return Response.status(200).entity("did not pass validation").build();
    }

    /**
     * Same flattening as in BlacklistController: a repeated name keeps its last value, and since
     * this runs outside the try block, a pair missing name or value throws NullPointerException
     * out of the endpoint.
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

/*
 * Registers one instance of each REST controller as a JAX-RS singleton, so every request to a
 * controller goes to that same object.
 */
package net.dratenix.blackcheck.rest;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class RestEasyApplication extends Application {
    private Set<Object> singletons = new HashSet<Object>();

    public RestEasyApplication() {
        singletons.add(new BlacklistController());
        singletons.add(new AnalyticsController());
        singletons.add(new SelfProvisioningController());
    }

    public Set<Object> getSingletons() {
        return singletons;
    }

}

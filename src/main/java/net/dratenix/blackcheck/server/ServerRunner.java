/*
 * Starts an embedded Tomcat that serves the RESTEasy application under /api and a static web app
 * under /static, both configured from one Setup; main creates the database schema first, then
 * blocks in run until the server stops.
 */
package net.dratenix.blackcheck.server;

import net.dratenix.blackcheck.config.Setup;
import net.dratenix.blackcheck.db.DatabaseInitializer;
import net.dratenix.blackcheck.rest.RestEasyApplication;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.plugins.server.servlet.ResteasyBootstrap;

public class ServerRunner {
  private static final String RESTEASY_SERVLET_NAME = "resteasy-servlet";
  private static final String REST_CONTEXT_PATH = "/api";

  private final Setup setup;

  public ServerRunner(Setup setup) {
    this.setup = setup;
  }

  public final void initializeDatabase() {
    DatabaseInitializer databaseInitializer = new DatabaseInitializer(setup);
    databaseInitializer.initializeSchema();
  }

  /**
   * The schema is created before the server starts, so it exists before any request can arrive; an
   * exception from run is only printed, after which main returns.
   */
  public static void main(String[] args) {
    ServerRunner server = new ServerRunner(new Setup());
    server.initializeDatabase();

    try {
      server.run();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void run() throws Exception {
    Tomcat tomcat = new Tomcat();
    String appBase = ".";
    tomcat.setPort(setup.serverPort);
    tomcat.getHost().setAppBase(appBase);
    Context context = tomcat.addContext(REST_CONTEXT_PATH, appBase);

    setupRest(tomcat, context);

    tomcat.addWebapp("/static", setup.webappDir);
    JarUtil.deployFilteredContent(setup.webappDir, "META-INF/resources/");

    tomcat.start();
    // await blocks the calling thread until the Tomcat server is shut down, so run returns only
    // after shutdown.
    tomcat.getServer().await();
  }

  private static void setupRest(Tomcat tomcat, Context context) {
    context.addApplicationListener(ResteasyBootstrap.class.getName());
    Tomcat.addServlet(context, RESTEASY_SERVLET_NAME, new HttpServletDispatcher());
    context.addParameter("javax.ws.rs.Application", RestEasyApplication.class.getName());
    context.addServletMapping("/*", RESTEASY_SERVLET_NAME);
  }

}

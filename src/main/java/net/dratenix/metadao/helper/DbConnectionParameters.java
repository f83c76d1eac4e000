/*
 * Holds one set of database connection settings. They are filled through the chained setters of
 * the nested Builder and copied into public final fields by build. Any setter that is not called
 * leaves its field null, and nothing is checked here.
 */
package net.dratenix.metadao.helper;

public class DbConnectionParameters {

    public final String dialect;
    public final String driverClassName;
    public final String user;
    public final String password;
    public final String jdbcUrl;

    private DbConnectionParameters(Builder builder) {
        this.dialect = builder.dialect;
        this.driverClassName = builder.driverClassName;
        this.user = builder.user;
        this.password = builder.password;
        this.jdbcUrl = builder.jdbcUrl;
    }

    /**
     * Each setter returns the same builder so that calls chain; calling a setter twice keeps the
     * last value.
     */
    public static class Builder {
        private String dialect;
        private String driverClassName;
        private String user;
        private String password;
        private String jdbcUrl;

        public Builder setDialect(String dialect) {
            this.dialect = dialect;
            return this;
        }

        public Builder setDriverClassName(String driverClassName) {
            this.driverClassName = driverClassName;
            return this;
        }

        public Builder setUser(String user) {
            this.user = user;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setJdbcUrl(String jdbcUrl) {
            this.jdbcUrl = jdbcUrl;
            return this;
        }

        /**
         * Each build makes a new object from the builder's current values, so one builder can
         * build several times.
         */
        public DbConnectionParameters build() {
            return new DbConnectionParameters(this);
        }
    }
}

/*
 * Defines the single call that creates a data source.
 */
package app.datasource;

/**
 * Creates data sources (Media3 DataSource.Factory).
 */
public interface DataSourceFactory {
    DataSource createDataSource();
}

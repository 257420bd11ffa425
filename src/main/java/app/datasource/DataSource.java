package app.datasource;

/**
 * A source of media data (Media3 DataSource).
 */
public interface DataSource {
}

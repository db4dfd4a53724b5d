/*
 * Builds a unit's label from its source config in the order connection, schema, table, joined by "
 * > ", in both plain and styled forms. Each getter delegates to the source on every call, so the
 * label reflects the source's current values rather than a snapshot.
 */
package t3.dataman.gui.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.export.source.SourceConfig;
import t3.utils.export.Described;
import t3.utils.StyleUtils;

/**
 * Unit described by upstream elements
 *
 * Example:
 * Unit, described by upstream elements, can be the label of the unit
 * e.g.:
 *  connection > schema > table
 */
public class UnitSource implements Described {

    /**
     * Source config the description is taken from.
     */
    private final SourceConfig source;

    public UnitSource(SourceConfig source) {
        this.source = source;
    }

    @Override
    public String describe() {
        // The connection name must be non-null, because the StringBuilder constructor rejects
        // null. The table is considered only when a schema is present: connection "local" with a
        // blank schema and table "users" gives "local", while schema "db" gives "local > db >
        // users".
        StringBuilder sb = new StringBuilder(getConnectionName());
        if (StringUtils.isNotBlank( getSchemaName())) {
            sb.append( " > ").append(getSchemaName());
            if (StringUtils.isNotBlank(getTableName())) {
                sb.append(" > ").append(getTableName());
            }
        }
        return sb.toString();
    } // end describe()

    @Override
    public StyledString getStyledDescription() {
        StyledString label = new StyledString(getConnectionName());
        if (StringUtils.isNotBlank( getSchemaName())) {
            // StyleUtils applies the source's style names to the schema and table parts only; the
            // separators and the connection name stay unstyled.
            label.append( " > ").append(StyleUtils.style(getSchemaName(), getSchemaStyle()));

            if (StringUtils.isNotBlank(getTableName())) {
                label.append(" > ").append(StyleUtils.style(getTableName(), getTableStyle()));
            }
        }
        return label;
    } // end getStyledDescription()

    @Override
    public String getSchemaName() {
        return this.source.getSchemaName();
    }

    @Override
    public String getTableName() {
        return this.source.getTableName();
    }

    @Override
    public String getSchemaStyle() {
        return this.source.getSchemaStyle();
    }

    @Override
    public String getTableStyle() {
        return this.source.getTableStyle();
    }

    @Override
    public String getConnectionName() {
        return this.source.getConnectionName();
    }

} // end class UnitSource

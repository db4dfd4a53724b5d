/*
 * A ConnectionStore for SQL connection settings, stored in files named with the prefix
 * "SQLconnections.v" and the suffix ".list" and shown as "SQL connections". It supplies a list of
 * older file paths and a text shown when the format changes. Each loaded connection is upgraded by
 * passing it to PasswordConverter.
 */
package t3.utils.connman.storage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.sqlnosql.model.SqlConnectionData;
import t3.utils.AppPaths;
import t3.utils.crypto.password.PasswordConverter;

public class SqlConnectionsLegacy extends ConnectionStore {
	/**
	 * Passes a null Shell, so the default prefix is used with no parent window.
	 */
	public SqlConnectionsLegacy() {
		this(null);
	}

	public SqlConnectionsLegacy(Shell shellParent) {
		super(shellParent, "SQLconnections.v", ".list");
	}

	public SqlConnectionsLegacy(Shell shellParent, String fileNamePrefix) {
		super(shellParent, fileNamePrefix, ".list");
	}

	@Override
	protected String getUpgradeMessage() {
		return "The format of the SQL connection settings shared with other tools from your Quillstone suite has changed. You may still use this application in the current version but you won't be able to see any changes made with tools you already upgraded.";
	}
	
	@Override
	String getFileName() {
		return "SQL connections";
	}
	
	/**
	 * Yields 24 paths, from SQLconnections.v42.list down to SQLconnections.v19.list, each resolved
	 * through AppPaths.
	 */
	@Override
	protected List<Path> getLegacyPaths() {
		List<Path> retVal = new ArrayList<Path>();
		// Older versioned connection files, newest first
		for (int i = 42; i >= 19; i--) {
			retVal.add(AppPaths.resolve("SQLconnections.v" + i + ".list"));
		}
		return retVal;
	}

	@Override
	protected void upgradeConnections(List connections) {
		for (SqlConnectionData connectionData : (List<SqlConnectionData>) connections) {
			PasswordConverter.getInstance().upgrade(connectionData);
		}	
	}
	
}

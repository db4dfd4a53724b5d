/*
 * Attaches SWT accessibility listeners that report names, help text and values for controls,
 * labels, tab and tool items, dialog buttons and connection tree items. Every public helper logs
 * when the AUTOMATION_ACCESSIBILITY flag is on and then goes through accessibleOf, which yields
 * nothing when the flag is off, so no listener is added in that case. Tree support uses
 * buildClassNameMap for class tags and findTreeItemByHandle, which reads native item handles by
 * reflection in getNativeHandle.
 */
package t3.utils.accessibility;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.utils.FeatureFlags;
import t3.utils.widgets.BaseTabFolder;
import t3.utils.tree.Collection;
import t3.utils.tree.CollectionHistory;
import t3.utils.tree.Connection;
import t3.utils.tree.D;
import t3.utils.tree.Database;
import t3.utils.tree.DatabaseDescendant;
import t3.utils.tree.GridFSBucket;
import t3.utils.tree.IndexMeta;
import t3.utils.tree.IndexNode;
import t3.utils.tree.Info;
import t3.utils.tree.ListCollections;
import t3.utils.tree.ReplicaMember;
import t3.utils.tree.ReplicaSet;
import t3.utils.tree.Role;
import t3.utils.tree.Starred;
import t3.utils.tree.SystemCollection;
import t3.utils.tree.User;
import t3.utils.tree.View;
import t3.utils.tree.dbmeta.DatabaseLevelMeta;
import t3.utils.tree.meta.CollectionLevelMeta;
import t3.utils.tree.meta.CollectionsMeta;
import t3.utils.tree.meta.FunctionsMeta;
import t3.utils.tree.meta.GridFSMeta;
import t3.utils.tree.meta.RolesMeta;
import t3.utils.tree.meta.SystemCollectionsMeta;
import t3.utils.tree.meta.UsersMeta;
import t3.utils.tree.meta.ViewsMeta;

/**
 * Utility class for adding accessibility names to controls.
 */
public class AccessibilityUtil {

	/**
	 * Yields empty for a disabled flag or a null control, so callers may pass null. A null
	 * accessible is logged and also yields empty.
	 */
	private static Optional<Accessible> accessibleOf(Control control) {
		if (!FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
			return Optional.empty();
		}
		if (control == null) {
			return Optional.empty();
		}
		var accessible = control.getAccessible();
		if (accessible == null) {
			Logger.warn("AccessibilityUtil: control.getAccessible() returned null " + control);
		}
		return Optional.ofNullable(accessible);
	}

	/**
	 * The help text is the control's tool tip, read at query time.
	 */
	public static void addAccessibilityNameAndHelp(Control control, String name) {
		if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled())
			Logger.warn("AccessibilityUtil: addAccessibilityNameAndHelp() called with control " + control + " and name " + name);
		accessibleOf(control).ifPresent(accessible -> {
			accessible.addAccessibleListener(new ControlNameAndHelpAccessible(control, name));
		});
	}

	/**
	 * The name is fixed, while the value is the label text read on each query.
	 */
	public static void addAccessibilityNameAndValue(Label control, String name) {
		if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled())
			Logger.warn("AccessibilityUtil: addAccessibilityNameAndValue() called with control " + control + " and name " + name);
		accessibleOf(control).ifPresent(accessible -> {
			accessible.addAccessibleListener(new LabelNameAccessible(control, name));
			accessible.addAccessibleControlListener(new LabelValueAccessible(control));
		});
	}


	/**
	 * Tab names are keyed by the tab item's text: the child index is mapped to
	 * getItem(i).getText(), and a missing item gives a null key and no name.
	 */
	public static void addAccessibilityNameForTabs(BaseTabFolder tabFolder, Map names) {
		addAccessibilityNameForChildren(tabFolder, names, tabFolder::getItemCount, (Function<Integer, String>) i -> {
			var item = tabFolder.getItem(i.intValue());
			return item != null ? item.getText() : null;
		});
	}

	/**
	 * Tool item names are keyed by the ToolItem objects themselves. The listener keeps this map,
	 * not a copy, so names put later, as ToolItemNameRegistry.putItemName does, are still found.
	 */
	public static void addAccessibilityNameForToolItems(ToolBar toolBar, Map names) {
		addAccessibilityNameForChildren(toolBar, names, toolBar::getItemCount, (Function<Integer, ToolItem>) toolBar::getItem);
	}

	/**
	 * The count supplier and key function are called on every name query, so children added after
	 * setup are covered.
	 */
	private static void addAccessibilityNameForChildren(Control control, Map keyValueMap, Supplier childrenCountSupplier, Function keyFunction) {
		if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled())
			Logger.warn("AccessibilityUtil: addAccessibilityNameForChildren() called with control " + control);
		accessibleOf(control).ifPresent(accessible -> {
			accessible.addAccessibleListener(new ChildNameAccessible(control, childrenCountSupplier, keyFunction, keyValueMap));
		});
	}

	private static final int defaultSize = 8;
	public static int getDefaultSize() {
		return defaultSize;
	}

	/**
	 * The class map is built on each call and held by the listener, which prefixes item names with
	 * the tag for the class of the item's data.
	 */
	public static void addAccessibilitySupportForConnectionTree(Tree connectionTree) {
		if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
			Logger.warn("AccessibilityUtil: addAccessibilitySupportForOpenConnectionTree() called with control " + connectionTree);
		}
		var classNames = buildClassNameMap();

		accessibleOf(connectionTree).ifPresent(accessible ->
				accessible.addAccessibleListener(new TreeChildrenNameAccessible(connectionTree, classNames))
		);
	}

	/**
	 * Rebuilds a handle-to-item map over the whole tree on every call, so each lookup walks every
	 * item. Items are keyed by the low 32 bits of their handle, the int the child ID carries, so a
	 * 64-bit handle above the int range still matches.
	 */
	static TreeItem findTreeItemByHandle(Tree tree, int handle) {
		Map<Long, TreeItem> handleMap = new HashMap<>();
		for (TreeItem item : tree.getItems()) {
			collectTreeItems(item, handleMap);
		}
		return handleMap.get((long) handle);
	}

	static void collectTreeItems(TreeItem item, Map<Long, TreeItem> map) {
		if (item == null) {
			return;
		}
		// Both sides sign-extend the low 32 bits: a handle of 0x180000001 is stored under
		// -2147483647, the same long that a child ID of 0x80000001 becomes. Items with equal low
		// bits overwrite earlier ones, and items whose handle can't be read all share key 0.
		map.put((long) (int) getNativeHandle(item), item);
		for (TreeItem child : item.getItems()) {
			collectTreeItems(child, map);
		}
	}

	// reads the platform-specific native handle of the item via reflection
	static long getNativeHandle(TreeItem item) {
		try {
			// The handle field is a long on some platforms and an int on others, so both are
			// accepted. A missing field, refused access or any other type ends in 0.
			Field field = TreeItem.class.getDeclaredField("handle");
			field.setAccessible(true);
			var handle = field.get(item);
			if (handle != null) {
				if (handle instanceof Long) {
					return (Long) handle;
				}
				if (handle instanceof Integer) {
					return ((Integer) handle).longValue();
				}
			}
		}
		catch (Exception exception) {
			Logger.warn(exception.getMessage());
		}
		return 0;
	}

	@NotNull
	static Map buildClassNameMap() {
		// Lookup is by exact getClass(), so a subclass of a listed class gets no tag unless it is
		// listed itself. Each value is the tag placed before the item name.
		Map<Class, String> classNames = new LinkedHashMap<>();
		classNames.put(CollectionLevelMeta.class, "CollectionLevelMeta");
		classNames.put(CollectionsMeta.class, "CollectionsMeta");
		classNames.put(FunctionsMeta.class, "FunctionsMeta");
		classNames.put(GridFSMeta.class, "GridFSMeta");
		classNames.put(RolesMeta.class, "RolesMeta");
		classNames.put(SystemCollectionsMeta.class, "SystemCollectionsMeta");
		classNames.put(UsersMeta.class, "UsersMeta");
		classNames.put(ViewsMeta.class, "ViewsMeta");
		classNames.put(Connection.class, "Connection");
		classNames.put(Collection.class, "Collection");
		classNames.put(DatabaseLevelMeta.class, "DatabaseLevelMeta");
		classNames.put(CollectionHistory.class, "CollectionHistory");
		classNames.put(DatabaseDescendant.class, "DatabaseDescendant");
		classNames.put(Database.class, "Database");
		classNames.put(D.class, "D");
		// Qualified because the bare name Function here means java.util.function.Function.
		classNames.put(t3.utils.tree.Function.class, "Function");
		classNames.put(GridFSBucket.class, "GridFSBucket");
		classNames.put(IndexMeta.class, "IndexMeta");
		classNames.put(IndexNode.class, "IndexNode");
		classNames.put(Info.class, "Info");
		classNames.put(ListCollections.class, "ListCollections");
		classNames.put(ReplicaMember.class, "ReplicaMember");
		classNames.put(ReplicaSet.class, "ReplicaSet");
		classNames.put(Role.class, "Role");
		classNames.put(Starred.class, "Starred");
		classNames.put(SystemCollection.class, "SystemCollection");
		classNames.put(User.class, "User");
		classNames.put(View.class, "View");
		return classNames;
	}

	/**
	 * Index 0 must give the OK button and index 1 the Cancel button. A null result skips that
	 * name, and anything other than a Button fails the cast.
	 */
	public static void addDialogButtonNames(Function buttonFunction) {
		Button okButton = (Button) buttonFunction.apply(0);
		if (okButton != null) {
			AccessibilityUtil.addAccessibilityName(okButton, "DIALOG_OK");
		}
		Button cancelButton = (Button) buttonFunction.apply(1);
		if (cancelButton != null) {
			AccessibilityUtil.addAccessibilityName(cancelButton, "DIALOG_CANCEL");
		}

	}


	/**
	 * Only queries for the control itself get the name; queries about its children are left alone.
	 */
	public static void addAccessibilityName(Control control, String name) {
		if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled())
			Logger.warn("AccessibilityUtil: addAccessibilityName() called with control " + control + " and name " + name);
		accessibleOf(control).ifPresent(accessible ->
				accessible.addAccessibleListener(new ControlNameAccessible(control, name))
		);
	}

}

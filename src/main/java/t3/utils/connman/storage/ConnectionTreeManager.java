/*
 * Builds one sorted tree of connection resources from three sources: the file-backed
 * ConnectionStore, the SQL connection groups from SqlStore, and, when git integration is enabled,
 * the connections held in gitResources. A synthetic "Local resources" folder and one synthetic
 * folder node per SqlConnection serve as roots. Read methods rebuild that list on each call rather
 * than caching it. The write methods (applyConnections, syncConnections, detachConnections) first
 * take a snapshot through getAllResources, which also registers the SQL root nodes. They then
 * split the given connections by the root they sit under, walking parent ids, and send each group
 * to the file store, to SqlStore for its SqlConnection, or to git-tracked files.
 */
package t3.utils.connman.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.git.GitRootInfo;
import t3.resources.ConnectionItem;
import t3.resources.ResourceEntry;
import t3.resources.ResourceOrdering;
import t3.resources.SqlConnection;
import t3.resources.SqlStore;
import t3.resources.cache.ResourceLoader;
import t3.resources.model.ResourceMapper;
import t3.resources.model.refs.GitRepoRef;
import t3.resources.model.refs.LocalResourceRef;
import t3.resources.model.refs.ResourceRef;
import t3.resources.model.refs.SqlResourceRef;
import t3.utils.FeatureFlags;
import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionInfo2;
import app.utils.connman.ConnectionManager;
import t3.utils.NameUtils;

public class ConnectionTreeManager implements ConnectionInfosDao {

	public static final String LOCAL_RESOURCES_NAME = "Local resources";
	/**
	 * Name-based UUID built from the UTF-8 bytes of the root's name, so the local root gets the
	 * same id in every run and every instance.
	 */
	private static final UUID localId = UUID.nameUUIDFromBytes(LOCAL_RESOURCES_NAME.getBytes(StandardCharsets.UTF_8));

	/**
	 * Static and shared by all instances: maps each SqlConnection ObjectId to the UUID its folder
	 * node got, so a recreated node keeps its id and isLocalId can recognise it.
	 */
	private static final Map<ObjectId, UUID> uuidByObjectId = Collections.synchronizedMap(new HashMap<ObjectId, UUID>());

	/**
	 * Stays null until initLocalRoot runs, which happens on the first getResources or
	 * getLocalResource call.
	 */
	private ConnectionInfo2 localNode;
	/**
	 * Synthetic folder node to the SqlConnection it stands for; filled by getOrCreateNode and
	 * iterated by every write method to find the SQL roots.
	 */
	private final Map<ConnectionInfo2, SqlConnection> connectionNodes = new HashMap<ConnectionInfo2, SqlConnection>();
	private final ConnectionStore store;
	private final SqlStore sqlStore;
	private final Supplier<ConnectionInfo2> nodeFactory;
	private final Map<GitRepoRef, List<ConnectionInfo2>> gitResources = new HashMap<>();
	private final Map<ConnectionInfo2, GitRootInfo> gitRoots = new HashMap<>();

	public ConnectionTreeManager(ConnectionStore store, SqlStore sqlStore, Supplier<ConnectionInfo2> nodeFactory) {
		this.store = store;
		this.sqlStore = sqlStore;
		this.nodeFactory = nodeFactory;
	}

	/**
	 * Returns the live map rather than a copy; entries put here appear in getResources and
	 * findNodeById.
	 */
	public Map<GitRepoRef, List<ConnectionInfo2>> getGitResources() {
		return gitResources;
	}

	/**
	 * Live map of git root nodes; runOnGitFiles iterates it to find the files to rewrite.
	 */
	public Map<ConnectionInfo2, GitRootInfo> getGitRoots() {
		return gitRoots;
	}

	/**
	 * Loads each entry's content through the ResourceLoader cache, drops entries the loader
	 * returns null for, and casts the content; the result includes the local root and the SQL
	 * folder nodes.
	 */
	public List<ConnectionInfo2> getAllConnections() {
		List<ConnectionInfo2> retVal = new ArrayList<>();

		getAllResources().stream().map(ResourceLoader.INSTANCE::ensureResourceContentIsCached).filter(Objects::nonNull)
		.map(ResourceMapper::getContent).map(item -> (ConnectionInfo2)item).forEach(retVal::add);

		return retVal;
	}

	/**
	 * Same pipeline as getAllConnections, but only entries whose meta marks them as folders.
	 */
	public List<ConnectionInfo2> getFolderConnections() {
		List<ConnectionInfo2> retVal = new ArrayList<>();

		getAllResources().stream().filter(g -> g.getMeta().isFolder())
		.map(ResourceLoader.INSTANCE::ensureResourceContentIsCached).filter(Objects::nonNull)
		.map(ResourceMapper::getContent).map(item -> (ConnectionInfo2)item).forEach(retVal::add);

		return retVal;
	}

	/**
	 * Uses getResources(false), so SQL connection groups and their nodes are left out.
	 */
	public List<ResourceEntry> getContainers() {
		return getResources(false).stream().filter(g -> g.getMeta().isFolder())
				.collect(Collectors.toList());
	}

	public List<ConnectionInfo2> getChildren(ConnectionInfo2 parent, boolean recursive) {
		return collectChildren(parent, recursive, true);
	}

	/**
	 * Children match when their meta parent id equals the parent's id as a string; a non-folder
	 * parent yields an empty list. In the recursive case each child's descendants are added before
	 * the children themselves. For example, folder A holding folder B, which holds C, gives [C,
	 * B].
	 */
	public List<ConnectionInfo2> collectChildren(ConnectionInfo2 parent, boolean recursive, boolean includeContent) {
		List<ConnectionInfo2> retVal = new ArrayList<>();

		if (!parent.isFolder()) {
			return retVal;
		}

		Stream<ResourceEntry> stream = getResources(includeContent).stream()
				.filter(g -> Objects.equals(g.getMeta().getParentId(), parent.getId().toString()));

		// Content is loaded only on request; without it the SQL groups are also absent, because
		// getResources skips them.
		if (includeContent) {
			stream = stream.map(ResourceLoader.INSTANCE::ensureResourceContentIsCached);
		}

		List<ConnectionInfo2> children = stream.filter(Objects::nonNull)
				.map(ResourceMapper::getContent).map(item -> (ConnectionInfo2)item)
				.toList();

		if (recursive) {
			children.forEach(d -> retVal.addAll(collectChildren(d, true, includeContent)));
		}

		retVal.addAll(children);

		return retVal;
	}

	public List<ResourceEntry> getAllResources() {
		return getResources(true);
	}

	/**
	 * Collects store entries, the local root, every SQL group headed by its folder node, and the
	 * git entries, then sorts them with the ResourceOrdering comparator. The final order therefore
	 * comes from that comparator and not from insertion. This method has side effects: it may
	 * create localNode and register or refresh SQL nodes.
	 */
	public List<ResourceEntry> getResources(boolean includeContent) {
		List<ResourceEntry> resources = new ArrayList<>(
				store.getConnections().stream().map(ConnectionItem::toNode).toList());

		// Must run before localNode is used on the next line, since localNode is null until the
		// first call.
		initLocalRoot();
		resources.add(0, localNode.toNode());
		// Add SQL connections
		if (includeContent) {

			sqlStore.getSqlConnectionGroups().forEach((conn, entries) -> {
				// Copied because getOrCreateNode inserts the SQL node at index 0 of the list it
				// gets, and this keeps that insertion out of the list SqlStore handed over.
				ArrayList<ResourceEntry> data = new ArrayList<>(entries);
				getOrCreateNode(conn, data);
				resources.addAll(data);
			});
		}

		if (FeatureFlags.GIT_INTEGRATION.isEnabled()) {
			gitResources.forEach((p, list) -> list.forEach(d -> resources.add(d.toNode())));
		}

		return resources.stream().sorted(ResourceOrdering.INSTANCE.getComparator()).collect(Collectors.toList());
	}

	/**
	 * True for the local root id and for any id recorded in uuidByObjectId, which includes the SQL
	 * folder node ids.
	 */
	public static boolean isLocalId(UUID id) {
		if (id == null) {
			return false;
		}
		if ((getLocalId() != null) && getLocalId().equals(id)) {
			return true;
		}

		// Iterating a synchronizedMap view requires holding its lock, so the stream over values()
		// runs inside this block.
		synchronized (uuidByObjectId) {
			return uuidByObjectId.values().stream().anyMatch(uid -> uid.equals(id));
		}
	}

	/**
	 * A null sqlConn selects connections whose node has no parent id. Otherwise it selects those
	 * whose parent id equals the connection's ObjectId hex string, not the UUID of its folder
	 * node. The result is a mutable list because callers removeAll from it.
	 */
	private List<ConnectionInfo2> filterBySqlConnection(SqlConnection sqlConn, Collection<ConnectionInfo2> connections) {
		Stream<ConnectionInfo2> stream = connections.stream();

		Stream<ConnectionInfo2> filtered;
		if (sqlConn == null) {
			filtered = stream.filter(d -> d.toNode().getParentId() == null);
		} else {
			filtered = stream.filter(d -> sqlConn.getObjectId().toHexString().equals(d.toNode().getParentId()));
		}

		return new ArrayList<>(filtered.toList());
	}

	/**
	 * Returns those edited connections that have some ancestor that is also in editedList. It
	 * walks parent ids up through the full tree until an id no longer resolves. For example, if X
	 * sits under G and G sits under F, then editing both F and X returns X only. Duplicate ids in
	 * editedList or in the tree make Collectors.toMap throw IllegalStateException.
	 */
	public Collection<ConnectionInfo2> findConnectionsWithin(Collection<ConnectionInfo2> editedList) {
		Set<ConnectionInfo2> retVal = new HashSet<>();

		Map<String, ConnectionInfo2> edited = editedList.stream()
				.collect(Collectors.toMap(d -> d.getId().toString(), Function.identity()));

		Map<String, ResourceEntry> tree = getAllResources().stream()
				.collect(Collectors.toMap(g -> g.getMeta().getMetaKey(), Function.identity()));

		for (ConnectionInfo2 target : editedList) {
			UUID parentUuid = target.getParentUuid();
			ResourceEntry parent = parentUuid != null ? tree.get(parentUuid.toString()) : null;

			while (parent != null) {
				if (edited.containsKey(parent.getMeta().getMetaKey())) {
					retVal.add(target);
					break;
				}
				parent = tree.get(parent.getMeta().getParentId());
			}
		}

		return retVal;
	}

	/**
	 * Breadth-first walk over folders, starting at node's id. For each folder id taken from the
	 * queue, it collects every given connection whose parent UUID equals that id. It then queues
	 * each folder entry whose parent id matches, so non-folder entries are never expanded. A
	 * non-folder start node yields an empty list.
	 */
	private List<ConnectionInfo2> collectDescendants(ConnectionInfo2 node, Collection<ConnectionInfo2> connections, List<ResourceEntry> allItems) {
		if (!node.isFolder()) {
			return Collections.emptyList();
		}

		List<ConnectionInfo2> collected = new ArrayList<>();
		List<ConnectionInfo2> remainingConnections = new ArrayList<>(connections);
		Deque<String> toProcess = new LinkedList<>();

		Map<String, ResourceEntry> allItemsMap = new HashMap<>();
		for (ResourceEntry g : allItems) {
			allItemsMap.put(g.getMeta().getMetaKey(), g);
		}

		// Given connections overwrite tree entries with the same key, so a folder that was edited
		// or moved is followed at its new parent.
		for (ConnectionInfo2 conn : connections) {
			allItemsMap.put(conn.toNode().getMeta().getMetaKey(), conn.toNode());
		}

		toProcess.add(node.getId().toString());

		while (!toProcess.isEmpty()) {
			// add appends at the tail and pop takes from the head, so the deque works as a FIFO
			// queue and the walk is level by level.
			String currentId = toProcess.pop();

			remainingConnections.forEach(conn -> {
				if ((conn.getParentUuid() != null) && conn.getParentUuid().toString().equals(currentId)) {
					collected.add(conn);
				}
			});

			allItemsMap.forEach((key, g) -> {
				if ((g.getMeta().getParentId() != null)
						&& g.getMeta().getParentId().equals(currentId) && g.getMeta().isFolder()) {
					toProcess.add(g.getMeta().getMetaKey());
				}
			});
		}

		return collected;
	}

	/**
	 * Scans a freshly built tree and returns the first entry whose resource id is equal, or null.
	 */
	public ResourceEntry findResourceById(UUID resourceId) {
		return getAllResources().stream().filter(g -> Objects.equals(g.getResourceId(), resourceId)).findFirst().orElse(null);
	}

	/**
	 * Keeps an entry only when its content is a ConnectionInfo2 that is not read-only; entries
	 * with null or other content are dropped.
	 */
	private List<ResourceEntry> filterNotReadOnly(List<ResourceEntry> list) {
		List<ResourceEntry> retVal = new ArrayList<>();
		for (ResourceEntry g : list) {
			ConnectionItem resource = g.getContent();

			if ((resource instanceof ConnectionInfo2 conn) && !conn.isReadOnly()) {
				retVal.add(g);
			}
		}

		return retVal;
	}

	/**
	 * The tree snapshot and the SQL change sets are computed before anything is written, so later
	 * writes don't change which root a connection is assigned to. Folders are persisted before
	 * deletes and root replacements, because updateRootConnections reads the per-id results that
	 * applyAll records. Returns false if any persistConnections call failed, and true when there
	 * are no SQL nodes.
	 */
	public synchronized boolean applyConnections(Collection<ConnectionInfo2> connections) {
		List<ResourceEntry> allItems = getAllResources();

		// Initialize change sets
		ConnectionCache cache = buildChangeSets(connections, allItems);

		writeFiltered(connections, allItems);

		if (FeatureFlags.GIT_INTEGRATION.isEnabled()) {
			runOnGitFiles(connections, allItems, this::replaceConnectionsInFile);
		}

		ConnectionIndex fileChanges = buildFileChanges(cache);

		Map<String, Boolean> updateFlags = new HashMap<>();
		boolean allUpdated = applyAll(fileChanges.newFolders, updateFlags);

		commitPending(fileChanges.toDelete);
		updateRootConnections(fileChanges.toReplace, updateFlags);

		return allUpdated;
	}

	/**
	 * For each git root, the target file is "connections" under the root path when localNode is a
	 * ConnectionContext, and "Sql connections" otherwise. Only the given connections inside that
	 * root's subtree are passed to the action. An IOException is logged and the loop goes on; the
	 * tracker is flushed for every root, whether or not the action failed.
	 */
	private void runOnGitFiles(Collection<ConnectionInfo2> connections, List<ResourceEntry> allItems, ConnectionFileAction action) {
		ConnectionFileStore store = ConnectionManager.getInstance().getFileStore();

		for (Map.Entry<ConnectionInfo2, GitRootInfo> gitNode : gitRoots.entrySet()) {
			GitRootInfo gitRoot = gitNode.getValue();
			Path path = Paths.get(gitRoot.getPath());

			if (localNode instanceof ConnectionContext) {
				path = path.resolve("connections");
			} else {
				path = path.resolve("Sql connections");
			}

			List<ConnectionInfo2> gitChanges = collectDescendants(gitNode.getKey(), connections, allItems);
			try {
				action.execute(store, path, gitChanges);
			} catch (IOException e) {
				Logger.error("Failed to process connections for " + gitRoot.getPath(), e);
			}

			gitRoot.getTracker().flush();
		}
	}

	/**
	 * Reads the plaintext file, removes the entries whose id is among the given connections, and
	 * writes the file back through getStore() only if something was removed.
	 */
	void removeConnectionsFromFile(ConnectionFileStore connectionsStore, Path path, List<ConnectionInfo2> connections) throws IOException {
		List<ConnectionInfo2> currentFile = connectionsStore.readPlaintextFile(path);

		Set<UUID> idSet = connections.stream().map(ConnectionItem::getId).collect(Collectors.toSet());

		boolean changes = currentFile.removeIf(c -> idSet.contains(c.getId()));
		if (changes) {
			getStore().writeEncryptedTo(currentFile, path);
		}
	}

	/**
	 * Replaces file entries by id in place and appends the connections that were not found. For
	 * example, a file [A, B] with given [B', C] becomes [A, B', C]. idMap.remove ensures each
	 * replacement is used once, so what is left in the map is new. The file is written even when
	 * nothing changed.
	 */
	void replaceConnectionsInFile(ConnectionFileStore connectionsStore, Path path, List<ConnectionInfo2> connections) throws IOException {
		List<ConnectionInfo2> currentFile = connectionsStore.readPlaintextFile(path);

		Map<UUID, ConnectionInfo2> idMap = connections.stream()
				.collect(Collectors.toMap(ConnectionItem::getId, Function.identity()));

		currentFile.replaceAll(current -> {
			ConnectionInfo2 replacement = idMap.remove(current.getId());
			return replacement != null ? replacement : current;
		});

		currentFile.addAll(idMap.values());

		getStore().writeEncryptedTo(currentFile, path);
	}

	/**
	 * For each SQL node, changedBySqlConnection holds the given entries inside its subtree.
	 * othersBySqlConnection holds entries parented directly to the connection's hex ObjectId that
	 * were not already collected.
	 */
	private ConnectionCache buildChangeSets(Collection<ConnectionInfo2> connections, List<ResourceEntry> allItems) {
		ConnectionCache cache = new ConnectionCache(this);

		// Every known SQL node gets an entry in both maps, even when its lists are empty.
		for (Map.Entry<ConnectionInfo2, SqlConnection> sqlNode : connectionNodes.entrySet()) {
			List<ConnectionInfo2> changed = collectDescendants(sqlNode.getKey(), connections, allItems);
			cache.changedBySqlConnection.put(sqlNode.getValue(), changed);

			List<ConnectionInfo2> otherDescendants = filterBySqlConnection(sqlNode.getValue(), connections);
			otherDescendants.removeAll(changed);

			cache.othersBySqlConnection.put(sqlNode.getValue(), otherDescendants);
		}
		return cache;
	}

	/**
	 * Connections under the local root are merged into the store, keyed by id. Connections with no
	 * parent id are then removed from the store; collectDescendants only gathers connections that
	 * have a parent UUID, so those can never be among the merged ones.
	 */
	private void writeFiltered(Collection<ConnectionInfo2> connections, List<ResourceEntry> allItems) {
		List<ConnectionInfo2> fileChanged = collectDescendants(localNode, connections, allItems);
		List<ConnectionInfo2> remaining = filterBySqlConnection(null, connections);
		remaining.removeAll(fileChanged);

		// Write local connections
		if (!fileChanged.isEmpty()) {
			store.mergeConnections(
					fileChanged.stream().collect(Collectors.toMap(ConnectionItem::getId, Function.identity())));
		}

		// Clear removed connections
		if (!remaining.isEmpty()) {
			store.removeConnections(remaining);
		}
	}

	/**
	 * For each SQL connection, subtree entries whose parent id is not the connection's ObjectId
	 * hex become newFolders and are marked synced. The remaining writable entries go to toDelete,
	 * and othersBySqlConnection becomes toReplace. For example, with hex H, an entry under H lands
	 * in toDelete, while an entry under a folder UUID lands in newFolders.
	 */
	private ConnectionIndex buildFileChanges(ConnectionCache cache) {
		ConnectionIndex fileChanges = new ConnectionIndex(this);

		for (Map.Entry<SqlConnection, List<ConnectionInfo2>> e : ((Map<SqlConnection, List<ConnectionInfo2>>) cache.changedBySqlConnection).entrySet()) {
			SqlConnection conn = e.getKey();
			List<ResourceEntry> list = e.getValue().stream().map(ConnectionItem::toNode).toList();
			List<ResourceEntry> newFolders = list.stream().filter(g -> !conn.getObjectId().toHexString().equals(g.getParentId())).toList();
			List<ResourceEntry> filtered = filterNotReadOnly(list.stream().filter(Predicate.not(newFolders::contains)).toList());
			// toList is terminal, so peek does run markSynced on each folder before it is
			// persisted.
			List<ConnectionInfo2> folders = newFolders.stream().map(ResourceMapper::getContent).map(item -> (ConnectionInfo2)item).peek(ConnectionInfo2::markSynced).toList();

			fileChanges.newFolders.put(conn, folders);
			fileChanges.toDelete.put(conn, filtered);
			// othersBySqlConnection always has this key, since buildChangeSets fills both maps in
			// the same loop.
			fileChanges.toReplace.put(conn, ((List<ConnectionInfo2>) cache.othersBySqlConnection.get(conn)).stream().map(ConnectionItem::toNode).toList());
		}

		return fileChanges;
	}

	/**
	 * One persistConnections call per SQL connection. A failure sets the overall result to false
	 * but does not stop the loop. Every id in that list records its own batch's outcome, keyed by
	 * id string.
	 */
	private boolean applyAll(Map<SqlConnection, List<ConnectionInfo2>> newFolders, Map<String, Boolean> success) {
		boolean allUpdated = true;

		for (Map.Entry<SqlConnection, List<ConnectionInfo2>> e : newFolders.entrySet()) {
			boolean updated = sqlStore.persistConnections(e.getKey(), e.getValue());
			allUpdated &= updated;

			e.getValue().forEach(d -> success.put(d.getIdString(), updated));
		}

		return allUpdated;
	}

	/**
	 * One deleteConnections call per SQL connection, including those with an empty list.
	 */
	private void commitPending(Map<SqlConnection, List<ResourceEntry>> toDelete) {
		toDelete.forEach(sqlStore::deleteConnections);
	}

	/**
	 * Ids with no recorded outcome default to true and are kept; only entries whose persist failed
	 * are left out of the replacement list.
	 */
	private void updateRootConnections(Map<SqlConnection, List<ResourceEntry>> toReplace,
			Map<String, Boolean> success) {
		toReplace.forEach((sqlConn, list) -> {
			List<ResourceEntry> updated = list.stream()
					.filter(g -> success.getOrDefault(g.getMeta().getMetaKey(), true))
					.toList();

			sqlStore.replaceConnections(sqlConn, updated);
		});
	}

	/**
	 * Removes the given connections found under the local root from the store. Each SQL
	 * connection's stored list is replaced with the given connections found in its subtree. When
	 * git is enabled, matching ids are also removed from the git files. Every subtree is computed
	 * from one snapshot taken before any write.
	 */
	public synchronized void syncConnections(Collection<ConnectionInfo2> connections) {
		List<ResourceEntry> allItems = getAllResources();

		Map<SqlConnection, List<ConnectionInfo2>> operations = new HashMap<>();
		for (Map.Entry<ConnectionInfo2, SqlConnection> sqlNode : connectionNodes.entrySet()) {
			List<ConnectionInfo2> moved = collectDescendants(sqlNode.getKey(), connections, allItems);
			operations.put(sqlNode.getValue(), moved);
		}

		List<ConnectionInfo2> fileChanges = collectDescendants(localNode, connections, allItems);

		if (!fileChanges.isEmpty()) {
			store.removeConnections(fileChanges);
		}

		for (Map.Entry<SqlConnection, List<ConnectionInfo2>> e : operations.entrySet()) {
			sqlStore.replaceConnections(e.getKey(), e.getValue().stream().map(ConnectionItem::toNode).toList());
		}

		if (FeatureFlags.GIT_INTEGRATION.isEnabled()) {
			runOnGitFiles(connections, allItems, this::removeConnectionsFromFile);
		}
	}

	/**
	 * Root nodes are taken out first, so the local root and SQL folder nodes are never saved as
	 * ordinary connections. List.remove drops only the first equal element. The results of
	 * persistConnections are not checked here.
	 */
	public synchronized void detachConnections(List<ConnectionInfo2> detached) {
		List<ConnectionInfo2> connections = new ArrayList<>(detached);

		for (ConnectionInfo2 sqlNode : connectionNodes.keySet()) {
			connections.remove(sqlNode);
		}
		connections.remove(localNode);

		List<ResourceEntry> allItems = getAllResources();
		Map<SqlConnection, List<ConnectionInfo2>> operations = new HashMap<>();
		for (Map.Entry<ConnectionInfo2, SqlConnection> sqlNode : connectionNodes.entrySet()) {
			List<ConnectionInfo2> childItems = collectDescendants(sqlNode.getKey(), connections, allItems);
			operations.put(sqlNode.getValue(), childItems);
		}

		List<ConnectionInfo2> fileChanges = collectDescendants(localNode, connections, allItems);

		store.saveConnections(fileChanges);

		for (Map.Entry<SqlConnection, List<ConnectionInfo2>> e : operations.entrySet()) {
			sqlStore.persistConnections(e.getKey(), e.getValue());
		}
	}

	/**
	 * Runs only once per instance; later calls leave localNode untouched.
	 */
	private void initLocalRoot() {
		if (localNode == null) {
			localNode = nodeFactory.get();
			localNode.setName(LOCAL_RESOURCES_NAME);
			localNode.setId(localId);
			localNode.setFolder(true);
		}
	}

	/**
	 * Reuses the node already mapped to an equal ObjectId. Otherwise it creates a node and prefers
	 * the UUID cached in uuidByObjectId, or the name-based UUID built from the ObjectId bytes.
	 * Entries with no parent id are attached to the node: through meta when content is not loaded,
	 * otherwise through the content's parent UUID. The node's entry is then inserted at the head
	 * of children.
	 */
	private ConnectionInfo2 getOrCreateNode(SqlConnection connection, List<ResourceEntry> children) {
		Optional<ConnectionInfo2> cachedNode = connectionNodes.entrySet().stream()
				.filter(e -> e.getValue().getObjectId().equals(connection.getObjectId())).map(Map.Entry::getKey)
				.findFirst();

		ConnectionInfo2 sqlNode;
		if (cachedNode.isEmpty()) {
			sqlNode = nodeFactory.get();

			UUID preferredId = uuidByObjectId.computeIfAbsent(connection.getObjectId(),
					id -> UUID.nameUUIDFromBytes(id.toByteArray()));

			// Check collisions
			if (connectionNodes.keySet().stream().anyMatch(d -> d.getId().equals(preferredId))
					|| ((localNode != null) && localNode.getId().equals(preferredId))) {
				// The preferred id is already taken, so the node keeps the id the factory gave it,
				// and that id is recorded for this ObjectId so later calls reuse it.
				uuidByObjectId.put(connection.getObjectId(), sqlNode.getId()); // set considering other connection IDs
			} else {
				sqlNode.setId(preferredId);
			}
			sqlNode.setFolder(true);
		} else {
			sqlNode = cachedNode.get();
		}
		// For an existing node this swaps in the SqlConnection passed here, and the next line
		// refreshes the name from it.
		connectionNodes.put(sqlNode, connection);
		sqlNode.setName(connection.getName());

		children.forEach(c -> {
			if (c.getMeta().getParentId() == null) {
				if (c.getContent() == null) {
					c.getMeta().setParentId(sqlNode.getId().toString());
				} else {
					((ConnectionInfo2)c.getContent()).setParentUuid(sqlNode.getId());
				}
			}
		});
		children.add(0, sqlNode.toNode());
		return sqlNode;
	}

	public ConnectionInfo2 getLocalResource() {
		if (localNode == null) {
			initLocalRoot();
		}
		return localNode;
	}

	public static UUID getLocalId() {
		return localId;
	}

	/**
	 * Matches by GitRootInfo.equals and returns null when no root matches.
	 */
	public ConnectionInfo2 findByGitRoot(GitRootInfo gitRoot) {
		return gitRoots.entrySet().stream().filter(e -> e.getValue().equals(gitRoot)).map(Map.Entry::getKey).findFirst()
				.orElse(null);
	}

	/**
	 * Matches by SqlConnection.equals, unlike getOrCreateNode, which matches by ObjectId. On a
	 * miss it registers a node with an empty child list.
	 */
	public ConnectionInfo2 getNodeFor(SqlConnection sqlConnection) {
		return connectionNodes.entrySet().stream().filter(e -> e.getValue().equals(sqlConnection)).map(Map.Entry::getKey)
				.findFirst()
				.orElseGet(() -> getOrCreateNode(sqlConnection, new ArrayList<>()));
	}

	/**
	 * Dispatches on the reference type, and returns null for any ref type not checked here.
	 */
	public ConnectionInfo2 resolveNode(ResourceRef ref) {
		if (ref instanceof LocalResourceRef) {
			return getLocalResource();
		}

		if (ref instanceof SqlResourceRef) {
			return getNodeFor(((SqlResourceRef)ref).getSqlConnection());
		}

		if (ref instanceof GitRootInfo) {
			return findByGitRoot((GitRootInfo)ref);
		}

		return null;
	}

	/**
	 * Lookup order is the local id, the SQL folder nodes, the full tree, and then the gitResources
	 * lists. A tree hit whose content fails to load returns null without trying the git lists.
	 */
	public ConnectionInfo2 findNodeById(UUID targetId) {
		if (targetId == null) {
			return null;
		}

		if (Objects.equals(targetId, getLocalId())) {
			return getLocalResource();
		}

		for (ConnectionInfo2 n : connectionNodes.keySet()) {
			if (Objects.equals(targetId, n.getId())) {
				return n;
			}
		}

		ResourceEntry resource = findResourceById(targetId);
		if (resource != null) {
			resource = ResourceLoader.INSTANCE.ensureResourceContentIsCached(resource);

			if (resource != null) {
				return (ConnectionInfo2)resource.getContent();
			}

			return null;
		}

		// Search inside nodes
		for (List<ConnectionInfo2> nodeList : gitResources.values()) {
			for (ConnectionInfo2 node : nodeList) {
				if (Objects.equals(node.getId(), targetId)) {
					return node;
				}
			}
		}

		return null;
	}

	/**
	 * Siblings are entries in allItems whose owner id equals conn's parent UUID, excluding conn's
	 * own node unless includeSelf. When nodeId is given, they are further restricted to that
	 * resource id. Their names, plus existingNames, are handed to NameUtils.makeUnique along with
	 * conn's name.
	 */
	public String makeUniqueName(ConnectionInfo2 conn, boolean includeSelf, UUID nodeId, List<ResourceEntry> allItems, List<String> existingNames) {
		UUID parentId = conn.getParentUuid();
		List<String> siblingNames = allItems.stream()
				.filter(g -> Objects.equals(g.getOwnerId(), parentId)
						&& (includeSelf || !Objects.equals(g, conn.toNode())))
				.filter(g -> nodeId == null || Objects.equals(g.getResourceId(), nodeId)).map(ResourceMapper::getName)
				.toList();

		List<String> allExisting = new ArrayList<>(existingNames);
		allExisting.addAll(siblingNames);

		return NameUtils.makeUnique(conn.getName(), allExisting);
	}

	public ConnectionStore getStore() {
		return store;
	}

	/**
	 * Counts only the file store's connections; SQL groups and git entries are not considered.
	 */
	public boolean isEmpty() {
		return (store.getConnections().size() == 0);
	}

	public Supplier<ConnectionInfo2> getNodeFactory() {
		return nodeFactory;
	}

	/**
	 * Keeps only the nodes that are not inside another listed node's subtree. For example, [A, B,
	 * C] with B under A yields A and C, whatever order they come in. The result comes from a
	 * HashSet, so the input order is not kept.
	 */
	public List<ConnectionInfo2> removeDescendants(List<ConnectionInfo2> nodes) {
		Set<ConnectionInfo2> descendants = new HashSet<>();
		Set<ConnectionInfo2> toRemove = new HashSet<>(nodes);

		for (ConnectionInfo2 conn : nodes) {
			if (descendants.contains(conn)) {
				toRemove.remove(conn);
				continue;
			}
			Set<ConnectionInfo2> children = new HashSet<>(getChildren(conn, true));
			toRemove.removeAll(children);
			descendants.addAll(children);
		}

		return new ArrayList<>(toRemove);
	}
}

/*
 * Stores named collections of documents, vectors and index entries in a database, encrypting their
 * contents through a CryptoBox and keying each collection by an HMAC of its name. Most public
 * methods first resolve a collection name to its ids through lookupCollection, which checks a
 * static cache before the metadata table. They then run their table work through the shared
 * TransactionRunner. Text, data, vectors and references are encrypted before they are written and
 * decrypted after the transaction returns, while metrics and timestamps pass through in plain
 * form. Failures inside the try blocks are wrapped in StoreException, and a name with no
 * registered ids fails the same way.
 */
package app.store.crypto;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import t3.maintenance.CheckedFunction;
import t3.maintenance.codec.MetricCodec;
import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.store.IndexAccess;
import t3.maintenance.store.IndexCollection;
import t3.maintenance.store.VectorAccess;
import t3.maintenance.store.VectorHandle;
import t3.maintenance.store.db.connection.ConnectionConfig;
import t3.maintenance.store.db.connection.ConnectionFactory;
import t3.maintenance.store.record.CollectionRecord;
import t3.maintenance.store.record.DocumentRecord;
import t3.maintenance.store.record.document.DecryptedDocument;
import t3.maintenance.store.record.document.EncryptedDocument;
import t3.maintenance.store.record.vector.EncryptedVector;
import t3.maintenance.store.record.vector.VectorRecord;
import t3.maintenance.store.table.DocumentTable;
import t3.maintenance.store.table.IndexTable;
import t3.maintenance.store.table.MetadataTable;
import t3.maintenance.store.table.VectorTable;
import t3.maintenance.store.transaction.TransactionRunner;
import t3.maintenance.store.transaction.TransactionWork;
import t3.maintenance.store.transaction.Transactional;

/**
 * This class implements a collection data store backed by an encrypted database.
 */
public class CollectionStore {
	/**
	 * The four tables share one TransactionRunner, so work touching several of them can run inside
	 * a single execute call.
	 */
	private final DocumentTable documents;
	private final VectorTable vectors;
	private final IndexTable indexes;
	private final MetadataTable metadata;

	final TransactionRunner transactor;

	/**
	 * Static, so the cache is shared by every CollectionStore in the process; it maps the HMAC hex
	 * of a collection name to its ids, and entries leave it only through resetAll and
	 * renameCollection.
	 */
	private static final ConcurrentHashMap<String, CollectionRecord> idCache = new ConcurrentHashMap<>();

	/**
	 * Supplies the data key used both for content encryption and for the HMAC of collection names,
	 * so a name hashes to the same id only while that key stays the same.
	 */
	private final CryptoBox cipher;

	/**
	 * Loads or creates the data key first, then opens the connection for the configured URL and
	 * creates the metadata table in its own transaction; any failure is logged and wrapped in
	 * StoreException.
	 */
	public CollectionStore(ConnectionConfig config) throws StoreException {
		try {

			final String url = config.getUrl();
			this.cipher = new CryptoBox();

			this.transactor = new TransactionRunner(ConnectionFactory.create(url));

			this.documents = new DocumentTable(transactor);
			this.vectors = new VectorTable(transactor);
			this.indexes = new IndexTable(transactor);
			this.metadata = new MetadataTable(transactor);

			transactor.execute(() -> {
                this.metadata.createTable();
            });

		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Same setup as the other constructor, but the connection is created with a timeout; a
	 * TimeoutException is logged and rethrown unchanged so callers can catch it apart from
	 * StoreException, while SQL and crypto failures are wrapped without logging.
	 */
	public CollectionStore(ConnectionConfig config, long timeout, TimeUnit timeUnit) throws TimeoutException, StoreException {
		try {

			final String url = config.getUrl();
			this.cipher = new CryptoBox();

			this.transactor = new TransactionRunner(ConnectionFactory.create(url, timeout, timeUnit));

			this.documents = new DocumentTable(transactor);
			this.vectors = new VectorTable(transactor);
			this.indexes = new IndexTable(transactor);
			this.metadata = new MetadataTable(transactor);

			transactor.execute(() -> {
                this.metadata.createTable();
            });

		} catch (TimeoutException ex) {
			Logger.error(ex);
			throw ex;
		} catch ( SQLException | CryptoException ex ) {
			throw new StoreException(ex);
		}
	}

	/**
	 * Returns the documents whose status equals "success", or an empty list when the name is not
	 * registered or no document table with its id appears in listTables, so here an unknown name
	 * raises no error.
	 */
	@Transactional
	public List<DocumentRecord> findSuccessfulDocuments(String name) throws StoreException {
		try {

			final TransactionWork<List<DocumentRecord>> work = () -> {
				final List<DocumentRecord> results = new ArrayList<>();

				final Optional<String> documentIdOption = findDocumentId(name);
				if ( documentIdOption.isPresent() ) {

					String documentId = documentIdOption.get();
					List<String> tables = this.documents.listTables();

					// Skips the query entirely when no table with this document id exists.
					if ( tables.contains(documentId) ) {

						List<DocumentRecord> records = this.documents.findByCollection(documentId);
						for (DocumentRecord record : records) {
							if ( "success".equals(record.getStatus()) ) {
								results.add(record);
							}
						}
					}
				}

				return results;
			};

			return transactor.execute(work);
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Encrypts the query under a fresh IV before the transaction, finds the nearest index entry
	 * for the collection's vector id, and decrypts it after the transaction has returned; an
	 * unregistered name throws inside the work and surfaces as StoreException.
	 */
	@Transactional
	public Optional<VectorRecord> queryIndex(String name, String query, DistanceMetric metric) throws StoreException {
		try {

			byte[] encryptedQuery = cipher.encrypt(query.getBytes(StandardCharsets.UTF_8));

			final TransactionWork<Optional<EncryptedVector>> work = () -> {

				final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				return this.indexes.findNearest(collectionId, encryptedQuery, metric);
			};

			final Optional<EncryptedVector> result = transactor.execute(work);

			// decryptEntry throws the checked CryptoException, which Optional.map cannot take
			// directly, hence the CheckedFunction adapter.
			return result.map(CheckedFunction.asFunction(e -> decryptEntry(e)));
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * After ensureOpen, resolves the vector id outside any execute call and wraps the opened
	 * VectorHandle together with this store in a VectorCollectionHandle.
	 */
	@Transactional
	public VectorAccess openVectorCollection(String name, DistanceMetric metric) throws StoreException {
		try {
			transactor.ensureOpen();

			final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

			final VectorHandle collection = this.vectors.open(collectionId, metric);

			return new VectorCollectionHandle(this, collection);
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * A limit of -1 selects the open path without a limit in openCollectionWithLimit.
	 */
	@Transactional
	public IndexAccess openCollection(String name, DistanceMetric metric) throws StoreException {
		return openCollectionWithLimit(name, metric, -1);
	}

	@Transactional
	public IndexAccess openCollectionWithLimit(String name, DistanceMetric metric, int limit) throws StoreException {
		try {
			transactor.ensureOpen();

			final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

			// Only a positive limit is passed on: limit 10 calls openWithLimit with 10, while 0 or
			// -1 fall back to open.
			final IndexCollection collection = limit > 0 ? this.indexes.openWithLimit(collectionId, metric, limit) : this.indexes.open(collectionId, metric);

			return new IndexHandle(this, collection);
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Works like queryIndex but against the vector table, returning the nearest document with its
	 * text and data decrypted.
	 */
	@Transactional
	public Optional<DecryptedDocument> queryVectors(String name, String query, DistanceMetric metric) throws StoreException {
		try {

			byte[] encryptedQuery = cipher.encrypt(query.getBytes(StandardCharsets.UTF_8));

			final TransactionWork<Optional<EncryptedDocument>> work = () -> {

				final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				return this.vectors.findNearest(collectionId, encryptedQuery, metric);
			};

			final Optional<EncryptedDocument> result = transactor.execute(work);

			return result.map(CheckedFunction.asFunction(e -> decryptRecord(e)));
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Fetches the encrypted documents in one transaction and decrypts them after it; a single
	 * document that fails to decrypt fails the whole call.
	 */
	@Transactional
	public List<DecryptedDocument> listVectors(String name, DistanceMetric metric, int limit) throws StoreException {
		try {

			List<EncryptedDocument> list = transactor.execute(() -> {

				final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				return this.vectors.listDocuments(collectionId, metric, limit);
			});

			List<DecryptedDocument> result = new ArrayList<>(list.size());

			for (EncryptedDocument e : list) {
				result.add(decryptRecord(e));
			}

			return result;
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Deletes the collection's rows from the vector table by vector id; the metadata entry and the
	 * cached ids are left in place.
	 */
	@Transactional
	public void deleteVectors(String name) throws StoreException {
		try {
			transactor.execute(() -> {

				final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				this.vectors.deleteByCollection(collectionId);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Deletes the collection's rows from the document table by document id; metadata and cache are
	 * untouched.
	 */
	@Transactional
	public void deleteDocuments(String name) throws StoreException {
		try {
			transactor.execute(() -> {

				final String collectionId = findDocumentId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				this.documents.deleteByCollection(collectionId);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Inserts the record as given, without passing it through the cipher, under the collection's
	 * document id.
	 */
	@Transactional
	public void addDocument(String name, DocumentRecord record) throws StoreException {
		try {
			transactor.execute(() -> {

				final String collectionId = findDocumentId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				this.documents.insert(collectionId, record);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	@Transactional
	public int addVectors(String name, List<DecryptedDocument> entries) throws StoreException {
		// Encryption runs before the try block and before the transaction opens; the count
		// returned below is the length of the array from insertVectors.
		final List<EncryptedDocument> encrypted = entries.stream().map(e -> encryptRecord(e)).toList();

		try {
			return transactor.execute(() -> {

				final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				return this.vectors.insertVectors(collectionId, encrypted).length;
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Replaces all index entries of the collection: the delete and the insert run in the same
	 * transaction work, and the insert's count is returned.
	 */
	@Transactional
	public int replaceVectors(String name, List<VectorRecord> entries) throws StoreException {
		final List<EncryptedVector> encrypted = entries.stream().map(e -> encryptEntry(e)).toList();

		try {
			return transactor.execute(() -> {

				final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				this.indexes.deleteByCollection(collectionId);

				return this.indexes.insert(collectionId, encrypted);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Returns whatever count deleteDocument reports for the collection's document id.
	 */
	@Transactional
	public int removeDocument(String name, DocumentRecord record) throws StoreException {
		try {

			return transactor.execute(() -> {

				final String collectionId = findDocumentId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				return this.documents.deleteDocument(collectionId, record);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Both ids are resolved before anything is deleted, so a name missing either id throws before
	 * any rows go; vectors and index entries are removed by vector id and documents by document
	 * id, each only for the given metric.
	 */
	@Transactional
	public void clearCollection(String name, DistanceMetric metric) throws StoreException {
		try {
			transactor.execute(() -> {

				final String documentId = findDocumentId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));
				final String collectionId = findVectorId(name).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + name));

				this.vectors.deleteByMetric(collectionId, metric);
				this.indexes.deleteByMetric(collectionId, metric);
				this.documents.deleteByMetric(documentId, metric);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Adds the HMAC of the key as a collection id only when metadata has none yet, so repeated
	 * calls leave one entry; the cache is not filled here.
	 */
	@Transactional
	public void registerKey(String key) throws StoreException {
		try {

			String id = cipher.hmacHex(key);
			transactor.execute(() -> {
				if (metadata.findCollection(id).isEmpty()) {
					metadata.addCollection(id);
				}
			});

		} catch (Exception ex) {
			Logger.error(ex);
			throw new StoreException(ex);
		}
	}

	/**
	 * Does nothing until the metadata table reports itself initialized. Each id is resolved
	 * separately and its part removed only if present. The cache entry is dropped last because the
	 * lookups above may have just refilled it.
	 */
	@Transactional
	public void resetAll(String key) throws StoreException {
		try {
			transactor.execute(() -> {
				if (metadata.isInitialized()) {
					Optional<String> documentId = findDocumentId(key);
					if (documentId.isPresent()) documents.deleteTable(documentId.get());

					Optional<String> collectionId = findVectorId(key);
					if (collectionId.isPresent()) vectors.deleteTable(collectionId.get());

					Optional<String> indexId = findIndexId(key);
					if (indexId.isPresent()) metadata.removeCollection(indexId.get());
					idCache.remove(cipher.hmacHex(key));
				}
			});

		} catch (Exception ex) {
			Logger.error(ex);
			throw new StoreException(ex);
		}
	}

	/**
	 * Returns false without renaming when metadata is not initialized, and true only when the
	 * rename changes exactly one row; only then is the old cached entry dropped, and the new name
	 * is cached on its next lookup.
	 */
	@Transactional
	public boolean renameCollection(String oldKey, String newKey) throws StoreException {
		try {
			final String oldName = cipher.hmacHex(oldKey);
			final String newName = cipher.hmacHex(newKey);

			boolean result = transactor.execute(() -> {
				if (metadata.isInitialized()) {
					return metadata.rename(oldName, newName) == 1;
				}
				return false;
			});

			if (result) {
				idCache.remove(oldName);
			}

			return result;
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Each of these three helpers projects one id out of the collection record, keeping the
	 * Optional empty for an unknown name.
	 */
	private Optional<String> findIndexId(String name) throws SQLException {
		return lookupCollection(name).map(e -> e.getIndexId());
	}

	private Optional<String> findVectorId(String name) throws SQLException {
		return lookupCollection(name).map(e -> e.getVectorId());
	}

	private Optional<String> findDocumentId(String name) throws SQLException {
		return lookupCollection(name).map(e -> e.getDocumentId());
	}

	/**
	 * Hashes the name with the data key's HMAC and serves a cached record when present; on a miss
	 * it queries metadata and caches only records that were found, so an unknown name queries the
	 * database on every call and is seen as soon as it is registered.
	 */
	private Optional<CollectionRecord> lookupCollection(String name) throws SQLException {
		final String indexId = cipher.hmacHex(name);
		final CollectionRecord cached = idCache.get(indexId);
		if (cached != null) return Optional.of(cached);

		Optional<CollectionRecord> result = this.metadata.findCollection(indexId);
		if (result.isEmpty()) {
			return Optional.empty();
		} else {
			CollectionRecord collectionRecord = result.get();
			idCache.put(indexId, collectionRecord);
			return Optional.of(collectionRecord);
		}
	}

	/**
	 * Encrypts the text as characters and the data as bytes, each under its own random IV that
	 * CryptoBox prefixes to the ciphertext; metric and timestamp are copied unencrypted.
	 */
	private EncryptedDocument encryptRecord(DecryptedDocument document) {
		DistanceMetric metric = document.getMetric();
		LocalDateTime timestamp = document.getTimestamp();

		byte[] text = cipher.encryptChars(document.getText().toCharArray());
		byte[] data = cipher.encrypt(document.getData());

		return new EncryptedDocument(metric, text, timestamp, data);
	}

	/**
	 * Reverses encryptRecord; a CryptoException from either field propagates to the caller.
	 */
	private DecryptedDocument decryptRecord(EncryptedDocument document) throws CryptoException {
		DistanceMetric metric = document.getMetric();
		LocalDateTime timestamp = document.getTimestamp();

		String text = cipher.decryptToString(document.getEncryptedText());
		byte[] data = cipher.decrypt(document.getEncryptedData());

		return new DecryptedDocument(metric, text, timestamp, data);
	}

	/**
	 * The vector is encoded to a string by VectorRecord.encodeVector and then to UTF-8 bytes; the
	 * reference UUID's string form and the label are encrypted as separate fields.
	 */
	private EncryptedVector encryptEntry(VectorRecord entry) {
		DistanceMetric metric = entry.getMetric();
		LocalDateTime timestamp = entry.getTimestamp();

		final byte[] data = VectorRecord.encodeVector(entry.getVector()).getBytes(StandardCharsets.UTF_8);
		byte[] vector = cipher.encrypt(data);

		byte[] reference = cipher.encryptChars(entry.getReference().getUuid().toString().toCharArray());
		byte[] label = cipher.encryptChars(entry.getReference().getLabel().toCharArray());

		return new EncryptedVector(reference, label, metric, timestamp, vector);
	}

	/**
	 * Reverses encryptEntry: the three fields are decrypted as strings, the vector is decoded back
	 * to floats, and the reference string is parsed only for its UUID, which is paired with the
	 * separately decrypted label.
	 */
	private VectorRecord decryptEntry(EncryptedVector entry) throws CryptoException {
		DistanceMetric metric = entry.getMetric();
		LocalDateTime timestamp = entry.getTimestamp();

		String data = cipher.decryptToString(entry.getEncryptedVector());
		String reference = cipher.decryptToString(entry.getEncryptedReference());
		String label = cipher.decryptToString(entry.getEncryptedLabel());

		List<Float> vector = VectorRecord.decodeVector(data);

		return new VectorRecord(new MetricCodec(MetricCodec.parseReference(reference).getUuid(), label), metric, timestamp, vector);
	}

}

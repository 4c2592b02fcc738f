/*
 * Wraps Gson's default adapters so a BaseEntity is written in full only at the top of a document,
 * while entities nested inside it are written as their document id strings. On reading, an id
 * string becomes a placeholder entity and a Collection of entity ids becomes a
 * DataStoreLazyLoadingCollection, both obtained from the current CloudantStoreManager. Whether an
 * entity is at the top is tracked per JsonWriter in the isTopLevelEntity map. Other types pass
 * straight to the delegate adapter.
 */
package com.ibm.ralsalor.admin.cloudant.datastore;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingCollection;
import com.ibm.ralsalor.admin.entity.BaseEntity;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Type adapter factory for making objects fetched from Cloudant work with the semantics of the
 * DataStoreManager.  In particular we need to customize the handling of document id's in the 
 * object hierarchy as well as cycles in the object hierarchy.
 */
public class CloudantTypeAdapterFactory implements TypeAdapterFactory {
    
    private final static Logger sLogger = Logger.getLogger(CloudantTypeAdapterFactory.class.getName());
    private final static String sourceClass = CloudantTypeAdapterFactory.class.getName();

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        Type t = type.getType();
        final Gson delegateGson = gson;
        // Only a plain class is checked here; a parameterized type never counts as a single
        // entity.
        boolean isEntity = (t instanceof Class) ? BaseEntity.class.isAssignableFrom((Class<?>)t) : false;
        boolean isEntityCollection = false;
        if (type.getType() instanceof ParameterizedType) {
            ParameterizedType tp = (ParameterizedType)type.getType();
            Type rtp = tp.getRawType();
            Type ptp = (tp.getActualTypeArguments().length == 1) ? tp.getActualTypeArguments()[0] : null; 
            // Matches exactly Collection with one BaseEntity subtype argument; List or Set of
            // entities is left to the delegate.
            isEntityCollection = ((rtp == Collection.class) && (ptp instanceof Class<?>) &&
                                  BaseEntity.class.isAssignableFrom((Class<?>)ptp));
            t = ptp;
        }
        final boolean entityCollection = isEntityCollection;
        final Type entityType = t;
        // The delegate skips this factory, so calling it does not come back into these adapters.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value instanceof BaseEntity) {
                    BaseEntity entity = (BaseEntity)value;
                    // No entry means no entity is being written above this one on this writer, so
                    // it is the top.
                    Boolean topLevel = isTopLevelEntity.get(out);
                    if (topLevel == null)
                        topLevel = true;
                    if (topLevel) {
                        // Attempt to write a document on the top level entity
                        try {
                            // Marking the writer false before delegating makes every nested entity
                            // field write its id; the entry is removed in finally, even when
                            // writing fails.
                            isTopLevelEntity.put(out, false);
                            delegate.write(out, value);
                        } finally {
                            isTopLevelEntity.remove(out);
                        }
                    } else {
                        // Write the docId of an object on an entity object field
                        CloudantStoreManager csm = CloudantStoreManager.getCurrentCloudantStoreManager(); 
                        // An entity that is not managed only triggers a warning with a stack
                        // trace; its id is still written.
                        if (!csm.isManaged(entity)) {
                            sLogger.warning("Attempting to write into the database the document id of an object that is not managed. Likely a missing persist() of that object: " + entity);
                            sLogger.log(Level.WARNING, "Stack trace for previous warning", new RuntimeException("Stack trace"));
                        }
                        out.value(entity.getDocId());
                    }
                } else {
                    delegate.write(out, value);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T read(JsonReader in) throws IOException {
                if (entityCollection) {
                    CloudantStoreManager csm = CloudantStoreManager.getCurrentCloudantStoreManager(); 
                    Type collectionType = new TypeToken<ArrayList<String>>(){}.getType();
                    // Reads a JSON array of id strings; the entities themselves are fetched later
                    // through the manager.
                    List<String> ids = delegateGson.fromJson(in, collectionType); 
                    return (T)(new DataStoreLazyLoadingCollection(ids, csm, (Class<?>)entityType));
              } else if (isEntity) {
                    // A full JSON object is decoded normally; otherwise the token must be an id
                    // string, which becomes an uninitialized placeholder of the entity class.
                    JsonToken tk = in.peek();
                    if (tk == JsonToken.BEGIN_OBJECT)
                        return delegate.read(in); 
                    CloudantStoreManager csm = CloudantStoreManager.getCurrentCloudantStoreManager(); 
                    String id = in.nextString();
                    return (T)csm.getUninitializedEntityPlaceholder(id, (Class<? extends BaseEntity>)entityType);
                } else {
                    return delegate.read(in);
                }
            }
        };
    }

    /**
     * Keyed by writer, and shared by every adapter this factory instance creates.
     */
    HashMap<JsonWriter,Boolean> isTopLevelEntity = new HashMap<JsonWriter,Boolean>();

    private final static boolean DEBUG = false;

}

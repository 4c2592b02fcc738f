/*
 * Picks the JSON name Gson uses for a field in Cloudant documents. A SerializedNameForCloudant
 * value wins; otherwise a non-empty JPA Column name is used, lowercased; otherwise the plain Java
 * field name. translateName just delegates here.
 */
package com.ibm.ralsalor.admin.cloudant.datastore;

import com.google.gson.FieldNamingStrategy;
import com.ibm.ralsalor.admin.common.annotations.SerializedNameForCloudant;

import java.lang.reflect.Field;
import java.util.Locale;

import javax.persistence.Column;

public class CloudantFieldNamingStrategy implements FieldNamingStrategy
{

    public static String nameForCloudant(Field f)
    {
        SerializedNameForCloudant serializedName = f.getAnnotation(SerializedNameForCloudant.class);
        if (serializedName != null)
        {
            String name = serializedName.value();
            // An empty annotation value is still returned here, unlike an empty Column name, which
            // falls through.
            if (name != null)
                return name;
        }

        Column columnAnnotation = f.getAnnotation(Column.class);
        if (columnAnnotation != null)
        {
            String name = columnAnnotation.name();
            // Locale.US keeps lowercasing independent of the server's default locale.
            if ((name != null) && (!name.equals("")))
                return name.toLowerCase(Locale.US);
        }

        return f.getName();
    }

    @Override
    public String translateName(Field f)
    {
        return nameForCloudant(f);
    }

}

/*
 * Keeps the values in a LinkedHashMap keyed by name, and setting an existing name replaces its
 * value but keeps its place in the order. Example: with "=" and ";", setting charset to utf-8 and
 * then q to null encodes as "charset=utf-8;q".
 */
package com.normetro.http.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values in the order that they were set, encoded as
 * name=value;name=value with the two separators given; a null value encodes as its name alone.
 */
public class NameValueList
    implements Cloneable
{


//
// Members
//
    private String m_separator;
    private String m_listSeparator;
    private LinkedHashMap<String, Object> m_values = new LinkedHashMap<String, Object>();



//
// Constructors
//
    public NameValueList(String separator, String listSeparator)
    {
        m_separator = separator;
        m_listSeparator = listSeparator;
    }



//
// Methods
//
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        try
        {
            NameValueList nvl = (NameValueList) super.clone();
            // LinkedHashMap.clone is shallow: the copy gets its own map, so setting or removing
            // names on one list leaves the other unchanged, but the value objects are shared.
            nvl.m_values = (LinkedHashMap<String, Object>) m_values.clone();
            return nvl;
        }
        catch(CloneNotSupportedException e)
        {
            // Should not be thrown.
            throw new Error(e);
        }
    }


    public String encode()
    {
        StringBuilder sb = new StringBuilder();

        for(Map.Entry<String, Object> entry : m_values.entrySet())
        {
            if(sb.length() > 0) sb.append(m_listSeparator);

            sb.append(entry.getKey());

            if(entry.getValue() != null) sb.append(m_separator).append(entry.getValue());
        }

        return sb.toString();
    }


    public Iterator<String> getNames()
    {
        // Iterates over a copy of the names, so the list can change during iteration without a
        // ConcurrentModificationException, and removing through the iterator leaves the list as it
        // is.
        return new ArrayList<String>(m_values.keySet()).iterator();
    }


    public Object getValue(String name)
    {
        // Returns null both for a missing name and for a name set to null; hasName tells the two
        // apart.
        return m_values.get(name);
    }


    public boolean hasName(String name)
    {
        return m_values.containsKey(name);
    }


    public boolean isEmpty()
    {
        return m_values.isEmpty();
    }


    public void removeName(String name)
    {
        m_values.remove(name);
    }


    public void setValue(String name, Object value)
    {
        m_values.put(name, value);
    }

}

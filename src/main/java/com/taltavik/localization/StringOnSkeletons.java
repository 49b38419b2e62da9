/*
 * Holds a single dictionary, stringMap, and nothing else.
 */
package com.taltavik.localization;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class StringOnSkeletons
{
    public DictionaryKeyValue stringMap;
}

/*
 * Declares a contract of load, lookup, reset, refresh, clear and release operations, each
 * returning an ApiResult so callers handle every outcome through one result type.
 */
package api.request;

import java.util.Map;

import entity.ConversationAttributes;

import result.ApiResult;

import preferences.PreferenceKey;

public interface RequestApi {

    ApiResult loadDefault();

    ApiResult loadWith(PreferenceKey key);

    ApiResult loadCurrent();

    ApiResult loadWithFlag(PreferenceKey key, boolean flag);

    ApiResult loadMap(Map map, boolean flag);

    ApiResult reset();

    ApiResult refresh();

    /**
     * Takes a name together with ConversationAttributes, the only operation here that accepts that
     * entity.
     */
    ApiResult loadByName(String name, ConversationAttributes conversationConfig);

    ApiResult findByName(String name);

    ApiResult findById(String id);

    ApiResult findByKey(Long key);

    ApiResult clearAll();

    ApiResult release();
}

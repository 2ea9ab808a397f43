package com.calnotro.managers;

import com.calnotro.models.ErrorModel;

/**
 * Answer of one server call: the parsed result, or the error.
 */
public interface ResultListenerNG<T> {

    void onSuccess(T result);

    void onError(ErrorModel error);
}

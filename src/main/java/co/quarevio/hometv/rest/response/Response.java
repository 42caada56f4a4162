package co.quarevio.hometv.rest.response;

import java.util.List;

/**
 * A deserialized response that carries a list of items.
 */
public interface Response<T> {
    List<T> getData();
}

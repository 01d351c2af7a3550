/*
 * Shared as one stateless instance consulted for each service method; it claims only methods whose
 * raw return type is Call, reporting the Call's type argument as the response type.
 */
package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 默认的CallAdapter工厂，对返回类型为Call的方法直接返回原Call。
 */
final class DefaultCallAdapterFactory extends CallAdapter.Factory {
  static final CallAdapter.Factory INSTANCE = new DefaultCallAdapterFactory();

  @Override public CallAdapter<?, ?> get(
      Type returnType, Annotation[] annotations, Retrofit retrofit) {

    // Returning null declines the method so Retrofit tries other factories.
    if (getRawType(returnType) != Call.class) {
      return null;
    }
    // For example, Call<User> gives User.
    final Type responseType = Utils.getCallResponseType(returnType);
    return new CallAdapter<Object, Call<?>>() {
      @Override public Type responseType() {
        return responseType;
      }

      @Override public Call<Object> adapt(Call<Object> call) {
        return call;
      }
    };
  }
}

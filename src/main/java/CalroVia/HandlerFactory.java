package CalroVia;

public interface HandlerFactory {
  AuthHandler create(ProtocolContext context, Object originalResponse, ValueConverter valueConverter) throws ServiceException;
}

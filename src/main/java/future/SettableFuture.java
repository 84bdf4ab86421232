package future;

/** Concrete {@link AbstractFuture} without additional behaviour. */
public final class SettableFuture extends AbstractFuture {}

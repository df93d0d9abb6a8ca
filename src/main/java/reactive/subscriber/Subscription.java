package reactive.subscriber;

public interface Subscription {
}

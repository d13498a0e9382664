/**
 * Handler without any behaviour.
 */
final class EmptyHandler {
} // End of class.

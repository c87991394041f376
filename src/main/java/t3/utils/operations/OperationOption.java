package t3.utils.operations;

/**
 * Options of a background operation.
 */
public enum OperationOption {
  /**
   * The status text keeps the description when the operation ends, instead of saying it is done.
   */
  NO_DONE_MESSAGE_IN_DESCRIPTION
}

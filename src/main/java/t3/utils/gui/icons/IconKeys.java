/*
 * Names every icon requested from MenuIcons; each constant serves there as an EnumMap key, so the
 * names themselves carry no image.
 */
package t3.utils.gui.icons;

/**
 * The program's icons.
 */
public enum IconKeys {
  Code,
  CollectionHistory,
  Copy,
  FavoriteSelected,
  OpenConnectionsTreeCollection,
  OpenConnectionsTreeCollectionClustered,
  OpenConnectionsTreeCollectionTimeSeries,
  OpenConnectionsTreeConnection,
  OpenConnectionsTreeConnectionLock,
  OpenConnectionsTreeDatabase,
  OpenConnectionsTreeFolder,
  OpenConnectionsTreeGridFsBucket,
  OpenConnectionsTreeIndex,
  OpenConnectionsTreeRoles,
  OpenConnectionsTreeUserRole,
  OpenConnectionsTreeUsers,
  OpenConnectionsTreeView,
  ReplicaSet,
  ServerPrimary,
  ServerSecondary,
  Session,
  /**
   * Each task state has its own key: running, done and failed.
   */
  TaskRunning,
  TaskDone,
  TaskFailed,
  FeatureLocked
}

package pws.nactus.interfaces;

/** Told when a study material was changed, so the list reloads. */
public interface OnActionStudyMaterial {
    void onAnyAction();
}

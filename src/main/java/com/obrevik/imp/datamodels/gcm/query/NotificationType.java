/*
 * Defines five notification kinds, and getTypeById turns a numeric type id into one of these
 * constants.
 */
package com.obrevik.imp.datamodels.gcm.query;

public enum NotificationType {

    TYPE_HAS_NEW_PROGRAMS,
    SUBTYPE_HAS_NEW_PROGRAMS,
    PROGRAM_HAS_NEW_EVENTS,
    VENUE_HAS_NEW_PROGRAMS,
    ACTOR_HAS_NEW_PROGRAMS;

    /**
     * Maps ids 1 to 5 to the constants in declaration order, so 3 gives PROGRAM_HAS_NEW_EVENTS,
     * and any other id returns null; because this is an instance method it must be called on a
     * constant, but the result does not depend on which one.
     */
    public NotificationType getTypeById(int notiTypeId) {
        NotificationType notificationType;
        switch (notiTypeId) {
            case 1:
                notificationType = TYPE_HAS_NEW_PROGRAMS;
                break;
            case 2:
                notificationType = SUBTYPE_HAS_NEW_PROGRAMS;
                break;
            case 3:
                notificationType = PROGRAM_HAS_NEW_EVENTS;
                break;
            case 4:
                notificationType = VENUE_HAS_NEW_PROGRAMS;
                break;
            case 5:
                notificationType = ACTOR_HAS_NEW_PROGRAMS;
                break;
            default:
                notificationType = null;
                break;
        }
        
        return notificationType;
    }
    
}

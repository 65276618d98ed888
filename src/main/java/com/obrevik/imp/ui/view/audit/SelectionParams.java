/*
 * Value holding an auditorium object's type and id, set only in the constructor and read through
 * getters.
 */
package com.obrevik.imp.ui.view.audit;

public class SelectionParams {
	private AuditoriumObject.Type auditObjectType;	
	private int auditObjectId;
	
	public SelectionParams(AuditoriumObject.Type auditObjectType, int auditObjectId) {
		this.auditObjectType = auditObjectType;
		this.auditObjectId = auditObjectId;
	}

	public AuditoriumObject.Type getAuditObjectType() {
		return auditObjectType;
	}

	public int getAuditObjectId() {
		return auditObjectId;
	}
}

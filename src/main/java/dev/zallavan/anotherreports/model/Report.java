package dev.zallavan.anotherreports.model;

import java.time.LocalDateTime;

/**
 * One report of a player. The reporter and target are names, the target as typed in /report.
 */
public class Report {

    public enum Status { OPEN, ACCEPTED, REJECTED }

    private final int id;
    private final String reporter;
    private final String target;
    private final String description;
    private final Status status;
    private final LocalDateTime createdAt;

    /**
     * A new report is OPEN and made now. It has no id until the repository stores it.
     */
    public Report(String reporter, String target, String description) {
        this(0, reporter, target, description, Status.OPEN, LocalDateTime.now());
    }

    public Report(int id, String reporter, String target, String description, Status status, LocalDateTime createdAt) {
        this.id = id;
        this.reporter = reporter;
        this.target = target;
        this.description = description;
        this.status = status;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public String getReporter() {
        return reporter;
    }

    public String getTarget() {
        return target;
    }

    public String getDescription() {
        return description;
    }

    public Status getStatus() {
        return status;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }
}

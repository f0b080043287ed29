/*
 * Stores and reads reports through one JDBC connection to an SQLite file, opened by init and
 * closed by close. Reads go through query, which turns rows into Report objects, while counts and
 * inserts go through number, which reads one integer. Those two and updateStatus all bind their
 * values through prepare. The status is kept as the enum name and the creation time as ISO text,
 * and both are turned back into objects when read.
 */
package dev.zallavan.anotherreports.repository;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.model.Report;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

/**
 * Reports in one SQLite file in the data folder. ReportService calls it from async tasks and from
 * the main thread alike, so every method holds the lock of this one connection. A failed query is
 * logged and gives an empty result.
 */
public class ReportRepository {

    private final AnotherReports plugin;
    private Connection connection;

    public ReportRepository(AnotherReports plugin) {
        this.plugin = plugin;
    }

    /**
     * The target is stored as typed in /report. COLLATE NOCASE makes every lookup by target
     * ignore case.
     */
    public synchronized void init() {
        try {
            // Makes the data folder first, since SQLite creates the file but not missing folders.
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "reports.db"));
            try (Statement st = connection.createStatement()) {
                // IF NOT EXISTS keeps the rows of an earlier run. handled_by may be null, and only
                // updateStatus fills it.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS reports ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "reporter TEXT NOT NULL, "
                        + "target TEXT NOT NULL COLLATE NOCASE, "
                        + "description TEXT NOT NULL, "
                        + "status TEXT NOT NULL, "
                        + "created_at TEXT NOT NULL, "
                        + "handled_by TEXT)");
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not open the report database", e);
        }
    }

    public synchronized void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the report database", e);
        }
    }

    /**
     * Returns the new id, or -1 when the insert fails.
     */
    public int insert(Report report) {
        // RETURNING gives the new id as a one-row result, so number reads it like a query. In an
        // empty table the first id is 1.
        return number("INSERT INTO reports (reporter, target, description, status, created_at) VALUES (?, ?, ?, ?, ?) RETURNING id", -1,
                report.getReporter(), report.getTarget(), report.getDescription(), report.getStatus().name(), report.getCreatedAt().toString());
    }

    public boolean duplicateExists(String reporter, String target, String description) {
        // Only OPEN reports count, so once a report is handled the same one can be filed again.
        // The target matches in any case, while the reporter and description must match exactly.
        return number("SELECT COUNT(*) FROM reports WHERE reporter = ? AND target = ? AND description = ? AND status = ?", 0,
                reporter, target, description, Report.Status.OPEN.name()) > 0;
    }

    public Optional<Report> findById(int id) {
        return query("SELECT * FROM reports WHERE id = ?", id).stream().findFirst();
    }

    /**
     * The admin's name is stored as the one who handled the report.
     */
    public synchronized void updateStatus(int id, Report.Status status, String admin) {
        // An id with no row updates nothing and reports no error.
        try (PreparedStatement st = prepare("UPDATE reports SET status = ?, handled_by = ? WHERE id = ?", status.name(), admin, id)) {
            st.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not update report #" + id, e);
        }
    }

    /**
     * Oldest first.
     */
    public List<Report> findByStatus(Report.Status status) {
        return query("SELECT * FROM reports WHERE status = ? ORDER BY id", status.name());
    }

    /**
     * Newest first.
     */
    public List<Report> findByTarget(String target, int offset, int limit) {
        // Values bind in the order of the placeholders, limit before offset. The offset counts
        // rows skipped from the newest: with 12 reports, offset 10 and limit 10 give ids 2 and 1.
        return query("SELECT * FROM reports WHERE target = ? ORDER BY id DESC LIMIT ? OFFSET ?", target, limit, offset);
    }

    public int countByTarget(String target) {
        // COUNT always yields one row, so a target with no reports gives 0, and a failed query
        // also gives 0.
        return number("SELECT COUNT(*) FROM reports WHERE target = ?", 0, target);
    }

    private synchronized List<Report> query(String sql, Object... params) {
        List<Report> reports = new ArrayList<>();
        try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                // Columns are read by name, so the column order of SELECT * does not matter.
                reports.add(new Report(rs.getInt("id"), rs.getString("reporter"), rs.getString("target"),
                        rs.getString("description"), Report.Status.valueOf(rs.getString("status")),
                        LocalDateTime.parse(rs.getString("created_at"))));
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not read reports", e);
        }
        return reports;
    }

    /**
     * The first column of the first row, or onError when the statement fails.
     */
    private synchronized int number(String sql, int onError, Object... params) {
        try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
            // An empty result, which COUNT and RETURNING do not produce, also gives onError.
            return rs.next() ? rs.getInt(1) : onError;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Report database statement failed", e);
            return onError;
        }
    }

    /**
     * Not synchronized itself; each caller holds the lock and closes the statement in its
     * try-with-resources. After close, preparing fails and callers return their empty result, so
     * insert gives -1.
     */
    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement st = connection.prepareStatement(sql);
        // JDBC parameters are 1-based, and setObject picks the SQL type from each Java value, an
        // Integer or a String here.
        for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
        return st;
    }
}

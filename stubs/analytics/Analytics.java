/* Stand-in for the measurement SDK's analytics accessor type (Firebase is not rebuilt). */
package analytics;

public interface Analytics {
}

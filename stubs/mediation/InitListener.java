// Stand-in for a type of an ad-mediation SDK that no registry serves. Only the unused
// app.loader.AdLoader interface names it.
package mediation;

public interface InitListener {
}

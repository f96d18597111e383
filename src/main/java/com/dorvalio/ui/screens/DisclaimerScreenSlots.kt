/*
 * Supplies the legal text of a disclaimer screen as fixed composable lambdas meant to run inside a
 * column. Each block is a sequence of LegalItem calls. The longer blocks group those calls under
 * LegalSubtitle headings and separate the groups with 4 dp spacers. All text is hard-coded in
 * Bosnian, so any wording change is a code change in this file. The blocks share no state and can
 * be invoked in any order, each within whatever ColumnScope the caller provides.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Being internal, these blocks are reachable only within the same module. Each val is built once,
 * when the object is first accessed.
 */
internal object DisclaimerScreenSlots {
    /**
     * Five warnings with no subtitles or spacers. They say accuracy is not guaranteed, data is
     * user-entered, the app must not distract while driving, traffic law comes first, and the
     * developer bears no liability. With no spacers here, any gap between items comes from the
     * enclosing Column's arrangement.
     */
    internal val warningItems: @Composable ColumnScope.() -> Unit = {
        LegalItem(
            "Ova aplikacija NE garantuje tačnost prikazanih podataka.",
        )
        LegalItem(
            "Podatke unose korisnici — mogu biti netačni ili zastarjeli.",
        )
        LegalItem(
            "Nikad ne koristite aplikaciju na način koji ometa pažnju pri vožnji.",
        )
        LegalItem(
            "Uvijek poštujte saobraćajne propise bez obzira na upozorenja u aplikaciji.",
        )
        LegalItem(
            "Programer nije odgovoran za saobraćajne prekršaje, kazne ni štetu nastalu korištenjem ove aplikacije.",
        )
    }

    /**
     * Privacy policy in five subtitled sections: collected data, purpose, retention and deletion,
     * rights under GDPR, and third parties. A 4 dp spacer precedes every subtitle after the first,
     * giving four spacers in all, so a new section should follow the same pattern. The statements
     * describe how data is handled, such as location staying on the device and passwords stored as
     * bcrypt hashes. They must be kept in line with actual client and server behaviour. The
     * contact address appears in two items, so changing it means editing both.
     */
    internal val privacyPolicyItems: @Composable ColumnScope.() -> Unit = {
        LegalSubtitle("Koje podatke prikupljamo")
        LegalItem(
            "Anonimni UUID uređaja — generisan nasumično, ne povezuje se s vašim identitetom. Koristi se isključivo za sprječavanje zloupotreba (spam prijavljivanja).",
        )
        LegalItem(
            "Korisničko ime i broj telefona — samo ako kreirate nalog. Lozinka se čuva u enkriptovanom obliku (bcrypt).",
        )
        LegalItem(
            "Radari i patrole koje dodate — lokacija i vrsta, anonimno vezano uz UUID uređaja.",
        )
        LegalItem(
            "Vaša GPS lokacija — koristi se SAMO lokalno na uređaju za prikaz upozorenja u blizini. Vaša tačna pozicija se NIKAD ne šalje ni ne sprema na server.",
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        LegalSubtitle("Svrha prikupljanja")
        LegalItem(
            "Funkcionisanje aplikacije i prikaz upozorenja u blizini.",
        )
        LegalItem(
            "Sprječavanje zloupotreba i spam prijavljivanja.",
        )
        LegalItem(
            "Ljestvica aktivnosti korisnika (broj dodanih radara i patrola).",
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        LegalSubtitle("Čuvanje i brisanje podataka")
        LegalItem(
            "Podaci se čuvaju dok postoji vaš nalog ili dok ih administrator ne ukloni.",
        )
        LegalItem(
            "Možete zatražiti brisanje vašeg naloga i svih vezanih podataka slanjem zahtjeva na contact@mail.example.",
        )
        LegalItem(
            "Anonimni podaci (radari/patrole) mogu ostati u bazi i nakon brisanja naloga.",
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        LegalSubtitle("Vaša prava (GDPR)")
        LegalItem(
            "Pravo na pristup — možete zatražiti pregled podataka koje čuvamo o vama.",
        )
        LegalItem(
            "Pravo na ispravku — možete tražiti izmjenu netačnih podataka.",
        )
        LegalItem(
            "Pravo na brisanje — možete tražiti brisanje vašeg naloga i podataka.",
        )
        LegalItem(
            "Pravo na prigovor — možete se obratiti nadzornom tijelu za zaštitu podataka.",
        )
        LegalItem(
            "Kontakt za zahtjeve: contact@mail.example",
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        LegalSubtitle("Treće strane")
        LegalItem(
            "Karte: OpenStreetMap (© doprinosnici OpenStreetMap). Prikaz karata ne prenosi vašu lokaciju OSM-u.",
        )
        LegalItem(
            "Oglasi: Google AdMob (ako su aktivni). AdMob može prikupljati anonimne podatke o oglasima prema svojoj politici privatnosti.",
        )
    }

    /**
     * Terms of service in four subtitled sections: permitted use, prohibited use, disclaimer of
     * liability, and changes with governing law. It uses the same layout as the privacy block,
     * with a 4 dp spacer before each subtitle except the first, three in total.
     */
    internal val termsOfServiceItems: @Composable ColumnScope.() -> Unit = {
        LegalSubtitle("Dopušteno korištenje")
        LegalItem(
            "Aplikacija je namijenjena isključivo za informisanje vozača o potencijalnim upozorenjima na putevima.",
        )
        LegalItem(
            "Smijete koristiti aplikaciju kao putnik u vozilu ili u parkiranom vozilu.",
        )
        LegalItem(
            "Smijete dodavati tačne i iskrene informacije o radarima i policijskim patrolama.",
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        LegalSubtitle("Zabranjeno korištenje")
        LegalItem(
            "Zabranjeno je koristiti aplikaciju dok upravljate vozilom na način koji sk\u0440\u0435će pažnju s vožnje.",
        )
        LegalItem(
            "Zabranjeno je namjerno dodavanje lažnih ili netačnih informacija.",
        )
        LegalItem(
            "Zabranjeno je automatizovano dodavanje podataka (botovi, skripte).",
        )
        LegalItem(
            "Zabranjeno je pokušati ugroziti sigurnost ili stabilnost servera.",
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        LegalSubtitle("Odricanje odgovornosti")
        LegalItem(
            "Aplikacija se pruža \"kakva jeste\" bez ikakvih garancija tačnosti.",
        )
        LegalItem(
            "Programer ne snosi odgovornost za saobraćajne kazne, nesreće ni bilo kakvu štetu nastalu na osnovu informacija iz aplikacije.",
        )
        LegalItem(
            "Podaci u aplikaciji su doprinosi korisnika i nisu verificirani od strane nadležnih organa.",
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        LegalSubtitle("Izmjene i pristup")
        LegalItem(
            "Zadržavamo pravo izmjene ovih uvjeta uz prethodno obavještenje korisnika.",
        )
        LegalItem(
            "Možemo suspendovati ili ukinuti nalog koji krši ove uvjete.",
        )
        LegalItem(
            "Mjerodavno pravo: Bosna i Hercegovina.",
        )
    }
}

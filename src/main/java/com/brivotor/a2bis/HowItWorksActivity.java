/*
 * Shows a help screen: an expandable list of usage guides, each a titled group holding one block
 * of instruction text. onCreate first builds the group list in loadList and then binds views in
 * initializeUI, which hands that list to an ExpandListAdapter. A custom group-click handler keeps
 * at most one group open. A back panel closes the screen, and its label comes from an Intent extra
 * supplied by the caller.
 */
package com.brivotor.a2bis;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.Utils.ExpandList.ExpandChildInfo;
import com.brivotor.a2bis.Utils.ExpandList.ExpandGroupInfo;
import com.brivotor.a2bis.Utils.ExpandList.ExpandListAdapter;

import java.util.ArrayList;

public class HowItWorksActivity extends AppCompatActivity {
    ExpandableListView expandListHowItWork;
    /**
     * Filled by loadList and then given to the adapter. It is created at declaration so that
     * loadList can append to it before any view exists.
     */
    ArrayList<ExpandGroupInfo> groupInfos = new ArrayList<>();
    TextView txtPrev;
    LinearLayout pnlPrev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
        // loadList must come first, because initializeUI passes groupInfos to the adapter and the
        // list should already hold every group when the view is first bound.
        loadList();
        initializeUI();
    }

    private void initializeUI() {
        pnlPrev = findViewById(R.id.pnlPrev);
        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtPrev = findViewById(R.id.txtPrev);
        // getExtras() returns null when the starting Intent carries no extras, so the caller has
        // to put a string under the var_from key; that string becomes the back label.
        txtPrev.setText(getIntent().getExtras().getString(getString(R.string.var_from)));

        expandListHowItWork = findViewById(R.id.expandListHowItWork);
        ExpandListAdapter adapter = new ExpandListAdapter(this,
                groupInfos);
        expandListHowItWork.setAdapter(adapter);
        // The handler replaces the default toggle so that opening one group closes any other that
        // is open.
        expandListHowItWork.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only one group stays open at a time: toggle the clicked one, collapse the rest
                for(int i=0; i < groupInfos.size(); i++) {
                    // Example with five groups: group 0 is open and group 2 is clicked. Groups 0,
                    // 1, 3 and 4 are collapsed and group 2 is expanded. Clicking group 2 again
                    // collapses it, so no group is left open.
                    if (i == groupPosition)
                    {
                        if (expandListHowItWork.isGroupExpanded(i))
                        {
                            expandListHowItWork.collapseGroup(i);
                        }
                        else
                        {
                            expandListHowItWork.expandGroup(i);
                        }
                    }
                    else {
                        expandListHowItWork.collapseGroup(i);
                    }
                }

                // Returning true marks the click as handled, so the list does not run its own
                // expand or collapse on top of the changes made above.
                return true;
            }
        });
    }

    /**
     * Groups appear in the order they are added here, not in the order of the numbers in the
     * variable names. Each group gets exactly one child description, set before the child is
     * attached.
     */
    private void loadList() {
        ExpandGroupInfo group15 = new ExpandGroupInfo();
        group15.setName("Kart 38 Nasıl Alınır");
        groupInfos.add(group15);

        ExpandChildInfo info15 = new ExpandChildInfo();
        info15.setDesc("Lütfen öncelikle E-Kent Paso Merkezine (KART 38) gidiniz." +
                "\nBaşvuru için gerekli belgeler;" +
                "\n•	1 adet nüfus cüzdanı fotokopisi veya TC. Kimlik numaralı ehliyet fotokopisi." +
                "\n•	1 adet fotoğraf" +
                "\n•	Sözleşme (E-kent Paso merkezi tarafından verilecektir. İmzanız yeterlidir.) " +
                "\nYukarıdaki belgeler tamamlandığında sizden sözleşme ve kart ücreti talep edilecektir. Bu bedel de ödendikten sonra size bisiklet kartınız verilir. Bisiklet kartınız kullanıma en geç 2 iş günü içerisinde açılır.\n");
        // The text is one literal with "\n" line breaks and bullet characters, so the adapter's
        // child view shows it as a single multi-line block.
        group15.addChildInfo(info15);

        ExpandGroupInfo group0 = new ExpandGroupInfo();
        group0.setName("Bisiklet Alma");
        groupInfos.add(group0);

        ExpandChildInfo info0 = new ExpandChildInfo();
        info0.setDesc("•	Lütfen öncelikle ‘BİSİKLET AL’ butonuna basınız." +
                "\n•	Kartınızı belirtilen bölgeye tutunuz. Bu işlem 3 saniye kadar sürmektedir." +
                "\n•	Kartınız blokeli değil ve yeterli bakiyeniz mevcutsa sistem size bir bisiklet tahsis edecektir. Alabileceğiniz bisiklet numarasını ekrandan görebilirsiniz. " +
                "\n•	Ekranda belirtilen numaradaki bisikleti kaldırarak alabilirsiniz." +
                "\n•	Bisikleti aldıktan sonra sağlamlığını kontrol ediniz. " +
                "\n•	Bisiklette herhangi bir problem görülmesi durumunda bir dakika içerisinde bisikleti tekrar istasyondaki herhangi bir boş yere bırakın." +
                "\n•	Yerleştirdikten sonra yaklaşık 5 saniye bekleyip kilit noktasında bulunan led’in (ışık) Kırmızı olduğunu görünüz." +
                "\n•	Bisikleti hafifçe kaldırarak kilitli olduğundan emin olunuz." +
                "\n•	Yeniden bisiklet almak için kartınızı tekrar okutup ekranda görülen numaradaki başka bir bisikleti alabilirsiniz." +
                "\n•	Bisikletinizi kontrol ettikten sonra istasyondan ayrılabilirsiniz. " +
                "\nLütfen kullanım kurallarına uyunuz.\n");
        group0.addChildInfo(info0);


        //region Bisiklet Seçerek Alma
        ExpandGroupInfo group19 = new ExpandGroupInfo();
        // The region markers only group related lines for the editor and have no effect at
        // runtime.
        group19.setName("Bisiklet Seçerek Alma");
        groupInfos.add(group19);

        ExpandChildInfo info19 = new ExpandChildInfo();
        info19.setDesc("•	Lütfen öncelikle ‘BİSİKLET SEÇEREK AL’ butonuna basınız." +
                "\n•	Kartınızı belirtilen bölgeye tutunuz. Bu işlem 3 saniye kadar sürmektedir." +
                "\n•	Kartınız blokeli değil ve yeterli bakiyeniz mevcutsa sistem alt kısımda kullanılabilir bisiklet numaralarını listeleyecektir. " +
                "\n•	Üst kısımda kullanmak istediğiniz bisiklet numarasını yazabileceğiniz bir kutucuk açılacaktır." +
                " Kutucuğa almak istediğiniz bisiklet numarasını klavyeden girip ENTER’a basınız." +
                "\n•	Ekranda başarılı işlem bilgisi görüldükten sonra belirttiğiniz bisikletin yanına giderek bisikleti yuvadan alınız." +
                "\n");
        group19.addChildInfo(info19);
        //endregion


        //region Kredi Kartıyla Bisiklet Alma
        ExpandGroupInfo group18 = new ExpandGroupInfo();
        group18.setName("Kredi Kartıyla Bisiklet Alma");
        groupInfos.add(group18);

        ExpandChildInfo info18 = new ExpandChildInfo();
        info18.setDesc("•	Bisiklet Al Kredi Kartı Butonuna dokununuz." +
                "\n•	Telefon numaranızı girerek onayla butonuna dokununuz." +
                "\n•	Gelen ekranda kredi kartı giriş bilgilerini ve kaç adet bisiklet kiralamak istediğinizi girip onayla butonuna dokununuz." +
                "\n•	Telefonunuza SMS yoluyla gelen doğrulama kodunu girip onayla butonuna dokununuz." +
                "\n•	Kiralamak istediğiniz bisiklet numaralarını girip onayla butonuna dokununuz." +
                "\n•	Bu işlem sırasında kartınızdan bisiklet adedi kadar 25 TL bloke edilecektir." +
                "\n•	Aynı gün içerisinde mevcut blokeniz devam ederken yeni bir bisiklet kiralama yapıyorsanız kredi kartı giriş bilgileri ekranı karşınıza çıkmayacaktır. " +
                "\n•	Mevcut blokeler kullanım ücreti kesildikten sonra kalan bakiye kartınıza gün sonunda iade edilecektir." +
                "\n");
        group18.addChildInfo(info18);
        //endregion


        //region Bisiklet Bırakma
        ExpandGroupInfo group17 = new ExpandGroupInfo();
        // The last group added is the last one shown, so new guides appended after this block
        // appear at the bottom of the list.
        group17.setName("Bisiklet Bırakma");
        groupInfos.add(group17);

        ExpandChildInfo info17 = new ExpandChildInfo();
        info17.setDesc("•	Kullandığınız bisikleti boş olan kilitleme noktalarından birine yerleştiriniz." +
                "\n•	Yerleştirdikten sonra yaklaşık 5 saniye bekleyip kilit noktasında bulunan led’in (ışık) kırmızı olduğunu görünüz." +
                "\n•	Bisikleti hafifçe kaldırarak kilitli olduğundan emin olunuz. Bisiklet kilitlenmiyorsa başka bir " +
                "\nkilit noktası deneyiniz." +
                "\n•	Bisikleti kilitledikten sonra kartınızdan bisiklet düşümü için lütfen öncelikle ‘BİSİKLET BIRAK’ butonuna basınız." +
                "\n•	Kartınızı okuyucuya okutunuz. Bu işlem 3 saniye sürebilir, işlem bitmeden kartınızı çekmeyin ve istasyondan ayrılmayınız." +
                "\n•	Bisiklet verme işlemini tamamlanmadığı sürece yeni bisiklet alımı yapılamaz." +
                "\n" +
                "\nİstasyonda enerji olmadığı durumlarda lütfen 444 38 44 nolu numarayı arayarak bilgi veriniz. Ekipler gelene kadar istasyondan ayrılmayınız." +
                "\n");
        group17.addChildInfo(info17);
        //endregion
    }


}
